/*
 * A row of a table property, tied to its catalog.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILinkedResource extends IResource {

	public ICatalog getCatalog();
}
