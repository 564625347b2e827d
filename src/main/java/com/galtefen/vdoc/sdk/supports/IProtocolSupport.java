package com.galtefen.vdoc.sdk.supports;

/**
 * An object named by a protocol URI.
 */
public interface IProtocolSupport {

	public String getProtocolURI(boolean includeLabel);

	public default String getProtocolURI() {
		return getProtocolURI(false);
	}
}
