package com.galtefen.vdp.utils;

import java.util.Map;

public class MapUtils {

	@SuppressWarnings("unchecked")
	public static Map<String, Object> cast(Object map) {
		return (Map<String, Object>) map;
	}
}
