package com.galtefen.vdoc.index.connectors;

import com.galtefen.fc.file.domain.DBFile;

/**
 * A file of an indexed object, indexed as a document of its own under the object.
 */
public class ChildAttachment {

	private final String id;

	private final String fieldName;

	private final DBFile file;

	public ChildAttachment(String id, String fieldName, DBFile file) {
		this.id = id;
		this.fieldName = fieldName;
		this.file = file;
	}

	public String getId() {
		return id;
	}

	public String getFieldName() {
		return fieldName;
	}

	public DBFile getFile() {
		return file;
	}
}
