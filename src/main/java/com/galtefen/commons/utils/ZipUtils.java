/*
 * Unpacks a zip stream entry by entry under one root directory, and refuses any entry whose
 * normalized path falls outside that root.
 */
package com.galtefen.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Extracts the archive into the directory (entries leaving it are refused).
	 */
	public static void unzip(File zip, File directory) throws IOException {
		Path root = directory.toPath().toAbsolutePath().normalize();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				Path target = root.resolve(entry.getName()).normalize();
				// An entry named "../x" normalizes to a sibling of the root and fails this check.
				if (!target.startsWith(root)) {
					throw new IOException("Entry outside the directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parents are made here because an archive need not list directory entries
					// before their files. Files.copy reads only the current entry and fails if the
					// target already exists.
					Files.createDirectories(target.getParent());
					Files.copy(in, target);
				}
			}
		}
	}
}
