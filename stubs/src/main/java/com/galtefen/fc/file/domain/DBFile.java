// Stand-in for the persisted domain class of a file kept in the database (attachments)
package com.galtefen.fc.file.domain;

import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class DBFile extends BaseDomain implements IAttachment {

	private static final long serialVersionUID = 1L;

	private DBFileEntity entity;

	public DBFile(DBFileEntity entity) {
		this.entity = entity;
	}

	public DBFile(String name, int fileType) {
		this(new DBFileEntity());
		entity.setName(name);
		entity.setFileType(fileType);
	}

	public DBFileEntity getEntity() {
		return entity;
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public String getName() {
		return entity.getName();
	}

	public byte[] getContent() {
		return entity.getContent();
	}

	public void setContent(byte[] content) {
		entity.setContent(content);
	}

	public void setContent(InputStream in) {
		try {
			entity.setContent(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @param temporary the file is deleted once read
	 */
	public void setContent(File file, boolean temporary) {
		try {
			entity.setContent(Files.readAllBytes(file.toPath()));
			if (temporary) {
				Files.delete(file.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(IContext context) {
		Transactions.begin();
		try {
			entity = Transactions.entityManager("VDocPersistence").merge(entity);
			Transactions.commit();
		} catch (RuntimeException e) {
			Transactions.rollback();
			throw e;
		}
	}
}
