// Stand-in for the webdrive JDO store's content of a file (and of each snapshot of it): the stored file it comes from
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.om.ContentSnapshot;
import com.galtefen.webdrive.om.ContentVisitor;
import com.triactive.jdo.store.OID;

import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class JDOContentNode implements ContentNode, ContentSnapshot {

	Long sourceId;

	String fileName;

	Long fileSize;

	Integer snapNumber;

	Date snapDate;

	String snapDescription;

	Long snapUser;

	public JDOContentNode() {
	}

	public JDOContentNode(ContentVisitor visitor) {
		setContent(visitor);
	}

	public Object getSourceId() {
		return sourceId == null ? null : new OID(sourceId);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return fileSize == null ? 0 : fileSize;
	}

	public void setContent(ContentVisitor visitor) {
		sourceId = ((OID) visitor.getSourceId()).longValue();
		fileSize = visitor.getSize();
		if (fileName == null) {
			fileName = visitor.getFileName();
		}
	}

	/**
	 * @return a snapshot of this content, numbered, dated and described
	 */
	public JDOContentNode snapshot(int number, String description, Long userId) {
		JDOContentNode snapshot = new JDOContentNode();
		snapshot.sourceId = sourceId;
		snapshot.fileName = fileName;
		snapshot.fileSize = fileSize;
		snapshot.snapNumber = number;
		snapshot.snapDate = new Date();
		snapshot.snapDescription = description;
		snapshot.snapUser = userId;
		return snapshot;
	}

	public int getNumber() {
		return snapNumber;
	}

	public Date getDate() {
		return snapDate;
	}

	public String getDescription() {
		return snapDescription;
	}

	public Long getUserId() {
		return snapUser;
	}
}
