package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;

/**
 * A storage key made of a string that is not a number.
 */
public class StringStorageKey implements IStorageKey {

	private static final long serialVersionUID = 1L;

	private final String id;

	public StringStorageKey(String id) {
		this.id = id;
	}

	/** null when the string is not a number */
	public Long toLong() {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Serializable toSerializable() {
		return id;
	}

	public boolean equals(Object obj) {
		return obj instanceof StringStorageKey && id.equals(((StringStorageKey) obj).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
