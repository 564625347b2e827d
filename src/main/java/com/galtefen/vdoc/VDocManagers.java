package com.galtefen.vdoc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the managers (EJBs) the start deployed.
 */
public class VDocManagers {

	private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

	public static void register(Class<?> type, Object bean) {
		BEANS.put(type, bean);
	}

	public static <T> T get(Class<T> type) {
		return type.cast(BEANS.get(type));
	}
}
