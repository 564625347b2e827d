/*
 * Maps file extensions to the library group that handles them ("word", "cell", "slide" or
 * "word.img"), using a static table filled once at class load. Lookups by extension lowercase
 * their input first. The reverse lookup matches only on the part of a group before its first dot,
 * so images count as "word". It also resolves the server base URL, taking it from the current
 * navigator request when there is one and from configuration otherwise.
 */
package com.galtefen.vdoc.connectors.aspose.helpers;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AsposeFileTypeHelper {

	static List<String> wordFileTypes = new ArrayList<>();
	static List<String> pdfFileTypes = new ArrayList<>();
	/**
	 * Keys are lowercase extensions; each value is one of the group constants declared below.
	 */
	static Map<String, String> asposeFileTypes = new HashMap<>();
	

	static {
		// file types handled by Aspose
		asposeFileTypes.put("doc", "word");
		asposeFileTypes.put("docx", "word");
		asposeFileTypes.put("docm", "word");
		asposeFileTypes.put("odt", "word");
		asposeFileTypes.put("txt", "word");
		asposeFileTypes.put("rtf", "word");
		asposeFileTypes.put("html", "word");

		
		asposeFileTypes.put("xls", "cell");
		asposeFileTypes.put("xlsx", "cell");
		asposeFileTypes.put("xlsm", "cell");
		asposeFileTypes.put("ods", "cell");
		asposeFileTypes.put("csv", "cell");	
		
		asposeFileTypes.put("ppt", "slide");
		
		asposeFileTypes.put("pptx", "slide");
		asposeFileTypes.put("odp", "slide");
		
		// Images map to "word.img", so getExtensionsByLibrary("word") returns them along with the
		// document types.
		asposeFileTypes.put("gif", "word.img");
		asposeFileTypes.put("jpeg", "word.img");
		asposeFileTypes.put("jpg", "word.img");
		asposeFileTypes.put("png", "word.img");
		asposeFileTypes.put("tiff", "word.img");
		asposeFileTypes.put("tif", "word.img");
		asposeFileTypes.put("bmp", "word.img");
		asposeFileTypes.put("emf", "word.img");
		asposeFileTypes.put("ico", "word.img");
		asposeFileTypes.put("wmf", "word.img");
		
	}
	
	protected static final String SLIDE = "slide";
	protected static final String CELL = "cell";
	protected static final String WORD = "word";
	protected static final String WORD_IMG = "word.img";

	private AsposeFileTypeHelper() {
	}

	/**
	 * Returns null for an unknown extension; a null extension throws. "DOCX" becomes "docx" and
	 * yields "word".
	 */
	public static String getAsposeLibraryByFileExtension(String extension) {
		return asposeFileTypes.get(extension.toLowerCase());
	}
	
	public static List<String> getExtensionsByLibrary(String... libraryNames) {
		List<String> extensions = new ArrayList<>();
		List<String> libNames = Arrays.asList(libraryNames);
		for (Map.Entry<String, String> entry : asposeFileTypes.entrySet()) {
			String libName = entry.getValue();
			// "word.img" is cut to "word" before matching; the result follows HashMap iteration
			// order, which is unspecified.
			if (libName.contains(".")){
				libName = libName.substring(0, libName.indexOf("."));
			}
			if (libNames.contains(libName)) {
				extensions.add(entry.getKey());
			}
		}

		return extensions;
	}

	public static String getExtensionFromFileName(String fileName) {
		// Takes the text after the last dot, lowercased: "Report.Final.PDF" gives "pdf". With no
		// dot, lastIndexOf is -1, so the whole name is returned in lowercase.
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
	}

	public static String retrieveBaseUrl(Navigator navigator) {
		String baseUrl;
		if (navigator != null && navigator.getExecutionContext() != null) {
			baseUrl = navigator.getExecutionContext().getRequest().getBaseUrl();
			return baseUrl;
		}

		baseUrl = ConfigurationHelper.getString("SERVER_BASE_URL");
		if (StringUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("Server base url must not be empty");
		}
		return baseUrl.substring(0, baseUrl.length() - 1);
	}
	

}
