package com.galtefen.vdoc.sdk.supports;

/**
 * An object with a protocol URI.
 */
public interface IProtocolSupport {

	public String getProtocolURI();
}
