package com.galtefen.vdp.utils;

import java.util.Map;

public class MapUtils {

	/**
	 * @return the same map, raw: assigned to (or cast to) the map type its caller reads
	 */
	@SuppressWarnings("rawtypes")
	public static Map cast(Object map) {
		return (Map) map;
	}

	/**
	 * @return the same map, seen with the key and value types
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> cast(Object map, Class<K> keyType, Class<V> valueType) {
		return (Map<K, V>) map;
	}
}
