package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

public class StringStorageKey implements IStorageKey {

	private static final long serialVersionUID = 1L;

	private final String value;

	public StringStorageKey(String value) {
		this.value = value;
	}

	public long toLong() {
		return Long.parseLong(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
