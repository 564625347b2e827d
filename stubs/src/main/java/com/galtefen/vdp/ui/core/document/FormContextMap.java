// Stand-in for the document core's serialized context: named objects of an open document
package com.galtefen.vdp.ui.core.document;

import java.io.Serializable;
import java.util.HashMap;

public class FormContextMap extends HashMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	public FormContextMap(Object parent, boolean readOnly) {
	}

	public void set(String name, Object value) {
		put(name, value);
	}

	public static boolean isTrue(Object value) {
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}
}
