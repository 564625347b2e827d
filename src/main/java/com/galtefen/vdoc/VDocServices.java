package com.galtefen.vdoc;

/**
 * Hands out the services the start deployed (held by VDocManagers).
 */
public class VDocServices {

	public static <T> T get(Class<T> type) {
		return VDocManagers.get(type);
	}
}
