// Stand-in for the persisted domain class of a file kept in the database (attachments)
package com.galtefen.fc.file.domain;

import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Date;

public class DBFile extends BaseDomain implements IAttachment {

	private static final long serialVersionUID = 1L;

	public DBFile(DBFileEntity entity) {
		super(entity);
	}

	public DBFile(String name, int fileType) {
		this(new DBFileEntity());
		getEntity().setName(name);
		getEntity().setFileType(fileType);
	}

	public DBFileEntity getEntity() {
		return (DBFileEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().getName();
	}

	public String getShortName() {
		return getName();
	}

	public long getSize() {
		return getContent() == null ? 0 : getContent().length;
	}

	public Date getModifiedDate() {
		return getEntity().getModifiedDate();
	}

	public String getProtocolURI() {
		return getURI();
	}

	public String getURI() {
		return ProtocolURIHelper.PREFIX + "file/" + getId();
	}

	public String getUniqueId() {
		return getEntity().getUniqueId();
	}

	public String getPhysicalPath() {
		return getEntity().getContentFile().getPath();
	}

	public boolean fileExists() {
		return getContent() != null;
	}

	public void getContent(File file) throws IOException {
		Files.write(file.toPath(), getContent());
	}

	public void getContent(OutputStream out) {
		try {
			out.write(getContent());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Object getNativeObject() {
		return this;
	}

	public byte[] getContent() {
		return getEntity().getContent();
	}

	public void setContent(byte[] content) {
		getEntity().setContent(content);
	}

	public void setContent(InputStream in) {
		try {
			getEntity().setContent(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setContent(File file) {
		setContent(file, false);
	}

	/**
	 * @param temporary the file is deleted once read
	 */
	public void setContent(File file, boolean temporary) {
		try {
			getEntity().setContent(Files.readAllBytes(file.toPath()));
			if (temporary) {
				Files.delete(file.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
