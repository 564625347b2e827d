/*
 * A named, labelled element that belongs to a catalog.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowContainer {

	public String getName();

	public String getLabel();

	public ICatalog getCatalog();
}
