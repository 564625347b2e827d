package com.galtefen.vdoc.sdk.interfaces;

/**
 * A file attached to an object.
 */
public interface IAttachment {

	public String getName();
}
