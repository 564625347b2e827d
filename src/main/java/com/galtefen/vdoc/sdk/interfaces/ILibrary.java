/*
 * A library with an id and a name; getCategories returns a raw, untyped Collection, so callers
 * must cast each entry themselves.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

import java.util.Collection;

public interface ILibrary extends IElement, IProtocolSupport, ISecuritySupport {

	public IStorageKey getId();

	public String getName();

	/** the library's folder under the webdrive base path */
	public String getPhysicalPath();

	public Collection getCategories();
}
