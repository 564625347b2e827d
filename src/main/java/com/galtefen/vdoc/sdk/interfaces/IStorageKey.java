/*
 * A serializable storage key whose Long value also serves as its serializable form.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.Serializable;

public interface IStorageKey extends Serializable {

	Long toLong();

	default java.io.Serializable toSerializable() {
		return toLong();
	}
}
