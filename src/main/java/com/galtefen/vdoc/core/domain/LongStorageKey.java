/*
 * Wraps a long entity id as an IStorageKey. Equality, hash and text all follow the id, so keys
 * with equal ids are interchangeable in maps.
 */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

/**
 * Storage key of an object persisted with a long identifier.
 */
public class LongStorageKey implements IStorageKey {

	private static final long serialVersionUID = 1L;

	private final long id;

	public LongStorageKey(long id) {
		this.id = id;
	}

	public Long toLong() {
		return id;
	}

	/**
	 * Only another LongStorageKey can be equal, never a plain Long of the same value.
	 */
	public boolean equals(Object obj) {
		return obj instanceof LongStorageKey && ((LongStorageKey) obj).id == id;
	}

	public int hashCode() {
		return Long.hashCode(id);
	}

	public String toString() {
		return String.valueOf(id);
	}
}
