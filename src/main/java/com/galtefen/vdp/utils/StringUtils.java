package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

	public static String concat(String separator, java.util.Collection<String> values) {
		return String.join(separator, values);
	}

	/**
	 * @return each part of the text from a start to the next end, both included (no regular expression)
	 */
	public static java.util.List<String> findNoRegEx(String text, String start, String end) {
		java.util.List<String> found = new java.util.ArrayList<>();
		int from = text.indexOf(start);
		while (from >= 0) {
			int to = text.indexOf(end, from + start.length());
			if (to < 0) {
				break;
			}
			found.add(text.substring(from, to + end.length()));
			from = text.indexOf(start, to + end.length());
		}
		return found;
	}

	public static String replaceFirst(String text, String search, String replacement) {
		int index = text.indexOf(search);
		return index < 0 ? text : text.substring(0, index) + replacement + text.substring(index + search.length());
	}

	public static String replaceNewline(String text, String replacement) {
		return text.replaceAll("\\r?\\n|\\r", replacement);
	}

	public static String firstLetterCaps(String value) {
		return isEmpty(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}

	public static boolean equalsIgnoreCase(String first, String second) {
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	/**
	 * @return the parts of the text between the separators, the empty ones left out
	 */
	public static List<String> splitAsListRemoveEmptyValues(String text, String separator) {
		List<String> values = new ArrayList<String>();
		for (String value : text.split(Pattern.quote(separator))) {
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * @return the parts of the text between the separator characters, without empty parts
	 */
	public static String[] split(String text, String separatorChars) {
		return org.apache.commons.lang3.StringUtils.split(text, separatorChars);
	}
}
