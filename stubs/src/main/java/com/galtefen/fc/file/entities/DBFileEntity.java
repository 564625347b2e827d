// Stand-in for the JPA entity of a file kept in the database
package com.galtefen.fc.file.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;

@Entity
public class DBFileEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private int fileType;

	private Date modifiedDate;

	@Lob
	private byte[] content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
		modifiedDate = new Date();
	}
}
