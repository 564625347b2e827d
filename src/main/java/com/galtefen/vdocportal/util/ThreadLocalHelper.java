package com.galtefen.vdocportal.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named objects of the current thread (the user account of the request...).
 */
public class ThreadLocalHelper {

	private static final ThreadLocal<Map<String, Object>> OBJECTS = ThreadLocal.withInitial(HashMap::new);

	public static Object getObject(String key) {
		return OBJECTS.get().get(key);
	}

	public static void setObject(String key, Object value) {
		OBJECTS.get().put(key, value);
	}

	public static void clear() {
		OBJECTS.remove();
	}
}
