/*
 * A list whose only member exposes the object behind it.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IList {

	public Object getNativeObject();
}
