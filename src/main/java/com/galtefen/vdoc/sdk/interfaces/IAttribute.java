/*
 * A name paired with a value of any type.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IAttribute {

	String getName();

	Object getValue();
}
