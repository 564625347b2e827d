package com.galtefen.commons.utils;

import java.math.BigDecimal;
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

	/**
	 * @return the number as the numeric type (Long, Integer, Double, Float, BigDecimal)
	 */
	public static <T extends Number> T castNumber(Object number, Class<T> type) {
		Number value = (Number) number;
		Object cast = type == Long.class ? Long.valueOf(value.longValue())
				: type == Integer.class ? Integer.valueOf(value.intValue())
				: type == Double.class ? Double.valueOf(value.doubleValue())
				: type == Float.class ? Float.valueOf(value.floatValue())
				: type == BigDecimal.class ? new BigDecimal(value.toString()) : value;
		return type.cast(cast);
	}
}
