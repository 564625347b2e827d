package com.galtefen.commons.utils;

import java.util.Arrays;
import java.util.Objects;

public class ObjectUtils {

	public static boolean equals(Object first, Object second) {
		return Objects.equals(first, second);
	}

	public static int genericHashCode(Object[] values) {
		return Arrays.hashCode(values);
	}

	/**
	 * @return the value seen as the type the caller expects
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value) {
		return (T) value;
	}
}
