package com.galtefen.vdoc.sdk.utils;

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
}
