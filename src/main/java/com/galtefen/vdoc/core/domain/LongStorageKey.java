package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;

public class LongStorageKey implements IStorageKey {

	private static final long serialVersionUID = 1L;

	private final Long id;

	public LongStorageKey(Long id) {
		this.id = id;
	}

	public long toLong() {
		return id;
	}

	public Serializable toSerializable() {
		return id;
	}

	public boolean equals(Object obj) {
		return obj instanceof LongStorageKey && id.equals(((LongStorageKey) obj).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return String.valueOf(id);
	}
}
