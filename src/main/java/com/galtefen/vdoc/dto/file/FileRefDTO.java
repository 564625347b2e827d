package com.galtefen.vdoc.dto.file;

/**
 * A stored file as the REST values show it: its name, size and the reference that downloads it.
 */
public class FileRefDTO {

	private String name;

	private long size;

	private String downloadReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDownloadReference() {
		return downloadReference;
	}

	public void setDownloadReference(String downloadReference) {
		this.downloadReference = downloadReference;
	}
}
