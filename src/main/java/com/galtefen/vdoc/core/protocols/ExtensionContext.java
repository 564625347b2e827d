package com.galtefen.vdoc.core.protocols;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a treatment shares with the protocol resolvers it calls (for example the diagram being loaded).
 */
public class ExtensionContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}
}
