package com.galtefen.vdoc.sdk.interfaces;

import java.io.Serializable;

/**
 * The key under which an object is stored.
 */
public interface IStorageKey extends Serializable {

	public long toLong();

	public Serializable toSerializable();
}
