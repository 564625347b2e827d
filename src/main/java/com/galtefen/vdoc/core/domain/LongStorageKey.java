package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

public class LongStorageKey implements IStorageKey {

	private static final long serialVersionUID = 1L;

	private final Long value;

	public LongStorageKey(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LongStorageKey && value.equals(((LongStorageKey) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
