package com.galtefen.vdocportal.util;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalHelper {

	private static final ThreadLocal<Map<String, Object>> OBJECTS = ThreadLocal.withInitial(HashMap::new);

	public static Object getObject(String name) {
		return OBJECTS.get().get(name);
	}

	public static void setObject(String name, Object value) {
		OBJECTS.get().put(name, value);
	}
}
