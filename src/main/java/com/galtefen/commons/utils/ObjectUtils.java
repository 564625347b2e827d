package com.galtefen.commons.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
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
	 * @return the number as the numeric type, or null when the type is not numeric
	 */
	public static Object castNumber(Object value, Class<?> type) {
		Number number = (Number) value;
		if (type == int.class || type == Integer.class) {
			return number.intValue();
		} else if (type == long.class || type == Long.class) {
			return number.longValue();
		} else if (type == double.class || type == Double.class) {
			return number.doubleValue();
		} else if (type == float.class || type == Float.class) {
			return number.floatValue();
		} else if (type == short.class || type == Short.class) {
			return number.shortValue();
		} else if (type == byte.class || type == Byte.class) {
			return number.byteValue();
		} else if (type == BigDecimal.class) {
			return number instanceof BigDecimal ? number : new BigDecimal(number.toString());
		} else if (type == BigInteger.class) {
			return BigInteger.valueOf(number.longValue());
		} else if (type == Number.class) {
			return number;
		}
		return null;
	}

	/**
	 * @return the elements of the list in an array of the type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] castArrayGenerics(Class<T> type, List<?> list) {
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	/**
	 * @return the value as the type: itself, a number converted, or its text for a string
	 * @throws ClassCastException when the value is none of these
	 */
	public static Object castObject(Class<?> type, Object value) {
		if (value == null || (!type.isPrimitive() && type.isInstance(value))) {
			return value;
		}
		if (value instanceof Number) {
			Object number = castNumber((Number) value, type);
			if (number != null) {
				return number;
			}
		}
		if ((type == boolean.class && value instanceof Boolean) || (type == char.class && value instanceof Character)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		throw new ClassCastException(value.getClass().getName() + " is not a " + type.getName());
	}
}
