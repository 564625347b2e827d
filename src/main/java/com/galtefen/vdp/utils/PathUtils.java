/*
 * Normalizes a path lexically, dropping "." and folding ".." without touching the disk.
 */
package com.galtefen.vdp.utils;

import java.io.File;

public class PathUtils {

	public static String canonicalize(String path) {
		return new File(path).toPath().normalize().toString();
	}
}
