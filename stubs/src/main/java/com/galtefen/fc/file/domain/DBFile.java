// Stand-in for the file centre's stored file: an attachment whose content the database keeps
package com.galtefen.fc.file.domain;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "fc_file")
public class DBFile implements IAttachment {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	/** 1 workflow, 2 library, 0 other */
	private int type;

	private Date modifiedDate;

	@Lob
	private byte[] content;

	protected DBFile() {
	}

	public DBFile(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public Long getKey() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return name;
	}

	public long getSize() {
		return content == null ? 0 : content.length;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getURI() {
		return ProtocolURIHelper.PREFIX + "file/" + id;
	}

	public String getPhysicalPath() {
		return "fc_file/" + id;
	}

	public boolean fileExists() {
		return content != null;
	}

	public void setContent(byte[] content) {
		this.content = content;
		modifiedDate = new Date();
	}

	public void setContent(InputStream in) {
		try {
			setContent(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** @param temporary true to delete the file once read */
	public void setContent(File file, boolean temporary) {
		try {
			setContent(Files.readAllBytes(file.toPath()));
			if (temporary) {
				Files.delete(file.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void getContent(File file) throws IOException {
		Files.write(file.toPath(), content);
	}

	public void getContent(OutputStream out) throws IOException {
		out.write(content);
	}

	public void save(IContext context) {
		VDPManagers.getWorkflowManager().saveFile(this);
	}

	public Object getNativeObject() {
		return this;
	}
}
