package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The context in which an update task writes protocol URIs; values a treatment shares with the protocol resolvers
 * it calls (for example the diagram being loaded).
 */
public class ExtensionContext implements IExtensionContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}
}
