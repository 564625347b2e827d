package com.galtefen.vdoc.dto.file;

/**
 * A file uploaded to the temporary folder: the name of the temporary file and the file's own name.
 */
public class FileGuidDTO {

	private String guid;

	private String fileName;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
