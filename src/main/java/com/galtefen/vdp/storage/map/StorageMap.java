package com.galtefen.vdp.storage.map;

import java.util.LinkedHashMap;

/**
 * The values of a row's columns, in the order they are put.
 */
public class StorageMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void putLong(String column, Long value) {
		put(column, value);
	}

	public void putInteger(String column, Integer value) {
		put(column, value);
	}

	public void putVarChar(String column, String value) {
		put(column, value);
	}

	/**
	 * @return column = ? for each column, joined by the separator
	 */
	public String assignments(String separator) {
		return String.join(separator, keySet().stream().map(column -> column + " = ?").toArray(String[]::new));
	}
}
