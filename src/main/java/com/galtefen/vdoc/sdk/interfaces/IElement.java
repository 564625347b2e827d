package com.galtefen.vdoc.sdk.interfaces;

/**
 * An element of a module, over the object of its store.
 */
public interface IElement {

	/**
	 * The store's own object; untyped, so callers cast it to the store's type.
	 */
	public Object getNativeObject();
}
