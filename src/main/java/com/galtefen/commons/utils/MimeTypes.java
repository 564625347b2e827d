package com.galtefen.commons.utils;

import java.net.URLConnection;

public class MimeTypes {

	/**
	 * @return the MIME type of a file name by its extension, application/octet-stream when unknown
	 */
	public static String get(String fileName) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
