package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;

/**
 * An element of the platform seen from outside: its protocol URI (key), label and type.
 */
public class ExternalElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String label;

	private String type;

	public ExternalElement(String key, String label, String type) {
		this.key = key;
		this.label = label;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}
}
