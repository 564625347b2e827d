// Stand-in for the content store: files written under a repository folder, each under a name of its own
package com.galtefen.vdocportal.components.ud;

import com.galtefen.vdocportal.components.ud.jdo.beans.UDFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

public class UDManager2 {

	private final File repository;

	public UDManager2(String repository) {
		this.repository = new File(repository);
	}

	/**
	 * @return the stored file of the content, not yet persisted
	 */
	public UDFile createUDFile(InputStream inputStream, String fileName) throws IOException {
		repository.mkdirs();
		String diskName = UUID.randomUUID().toString();
		long size = Files.copy(inputStream, new File(repository, diskName).toPath());
		return new UDFile(fileName, diskName, size);
	}

	public static void deleteUDFile(UDFile file, String repository) {
		new File(repository, file.getDiskName()).delete();
	}
}
