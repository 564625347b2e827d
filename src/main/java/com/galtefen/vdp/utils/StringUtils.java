package com.galtefen.vdp.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	public static boolean startsWith(String value, String prefix) {
		return value != null && prefix != null && value.startsWith(prefix);
	}

	public static String trim(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * @return the values joined by the separator, "" for none
	 */
	public static String concat(String separator, String[] values) {
		return values == null ? "" : String.join(separator, values);
	}

	/**
	 * @return the text with each occurrence of the search replaced (no regular expression)
	 */
	public static String replaceAll(String text, String search, String replacement) {
		return text == null ? null : text.replace(search, replacement);
	}
}
