package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;

public class ExternalElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final String label;

	private final String type;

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
