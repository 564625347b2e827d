// Stand-in for the JPA entity of a file kept by the platform: its row, and its content in a file of the data folder
package com.galtefen.fc.file.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;

@Entity
public class DBFileEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private int fileType;

	private Date modifiedDate;

	/** the name of the content's file in the folder vdoc.files.dir */
	private String uniqueId = UUID.randomUUID().toString();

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

	public String getUniqueId() {
		return uniqueId;
	}

	public File getContentFile() {
		return new File(ConfigurationHelper.getString("vdoc.files.dir"), uniqueId).getAbsoluteFile();
	}

	public byte[] getContent() {
		try {
			return getContentFile().exists() ? Files.readAllBytes(getContentFile().toPath()) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setContent(byte[] content) {
		try {
			Files.createDirectories(getContentFile().getParentFile().toPath());
			Files.write(getContentFile().toPath(), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		modifiedDate = new Date();
	}
}
