package com.galtefen.commons.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of values (lists of ids) under the nodes of a tree named by paths: a/b/c.
 */
public class TreeCacheHelper {

	private static final Map<String, Map<String, Serializable>> NODES = new ConcurrentHashMap<>();

	public static Object getCacheObject(String node, String key) {
		Map<String, Serializable> values = NODES.get(node);
		return values == null ? null : values.get(key);
	}

	public static void putCacheObject(String node, String key, Serializable value) {
		NODES.computeIfAbsent(node, name -> new ConcurrentHashMap<>()).put(key, value);
	}

	/**
	 * Removes the node and the nodes below it.
	 */
	public static void removeCache(String node) {
		NODES.keySet().removeIf(name -> name.equals(node) || name.startsWith(node + "/"));
	}
}
