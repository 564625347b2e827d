// Stand-in for the SDK's subscription to an element of a library
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ILibraryElement;
import com.galtefen.vdoc.sdk.interfaces.ILibrarySubscription;

public class LibrarySubscription implements ILibrarySubscription {

	private final ILibraryElement element;

	private final boolean recursive;

	public LibrarySubscription(ILibraryElement element, boolean recursive) {
		this.element = element;
		this.recursive = recursive;
	}

	public ILibraryElement getElement() {
		return element;
	}

	public boolean isRecursive() {
		return recursive;
	}
}
