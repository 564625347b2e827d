package com.galtefen.vdoc.sdk.interfaces;

/**
 * A document (resource) of the platform.
 */
public interface IResource {

	public IStorageKey getId();

	public String getName();
}
