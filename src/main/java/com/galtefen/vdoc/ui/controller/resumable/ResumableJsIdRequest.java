package com.galtefen.vdoc.ui.controller.resumable;

/**
 * The request of resumable.js for the unique identifier of a file to upload.
 */
public class ResumableJsIdRequest {

	private final String fileName;

	public ResumableJsIdRequest(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
