package com.galtefen.vdoc.sdk.interfaces;

/**
 * A user's subscription to an element of a library.
 */
public interface ILibrarySubscription {

	public ILibraryElement getElement();

	/**
	 * Whether the subscription also takes in what lies below the element.
	 */
	public boolean isRecursive();
}
