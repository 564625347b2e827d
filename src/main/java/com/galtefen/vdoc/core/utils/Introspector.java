package com.galtefen.vdoc.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the bean properties of an object by name.
 */
public class Introspector {

	/**
	 * Calls the one-argument setter of the property (set + name with a capital), converting a string or a number to
	 * the setter's type.
	 * 
	 * @throws IllegalArgumentException when the object has no such setter or refuses the value
	 */
	public static void setProperty(Object object, String property, Object value) {
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : object.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == 1) {
				Class<?> type = method.getParameterTypes()[0];
				Object converted = convert(value, type);
				if (converted != null || !type.isPrimitive()) {
					if (converted == null || wrap(type).isInstance(converted)) {
						try {
							method.invoke(object, converted);
							return;
						} catch (InvocationTargetException e) {
							throw new IllegalArgumentException(e.getCause().getMessage(), e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalArgumentException(e);
						}
					}
				}
			}
		}
		throw new IllegalArgumentException("No property " + property + " on " + object.getClass().getSimpleName());
	}

	private static Object convert(Object value, Class<?> type) {
		type = wrap(type);
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value instanceof Double && ((Double) value) % 1 == 0 ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
		if (type == String.class) {
			return text;
		} else if (type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == Long.class) {
			return Long.valueOf(text);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(text);
		}
		return value;
	}

	private static Class<?> wrap(Class<?> type) {
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}
}
