package com.galtefen.vdp.utils.parameters;

import java.io.File;
import java.util.UUID;

/**
 * An uploaded file: its own name, and the new file of the upload folder that holds it.
 */
public class TempUploadFile {

	private final String fileName;

	private final File file;

	public TempUploadFile(String fileName, File folder) {
		this.fileName = fileName;
		this.file = new File(folder, UUID.randomUUID().toString());
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}
}
