package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

/**
 * An element of a library: a folder, a file or a category.
 */
public interface ILibraryElement extends IElement, IProtocolSupport, ISecuritySupport {

	/**
	 * The storage key of the element, whatever kind of library element it is.
	 */
	public IStorageKey getId();

	public String getName();
}
