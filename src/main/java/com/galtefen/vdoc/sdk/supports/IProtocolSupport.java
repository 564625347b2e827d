package com.galtefen.vdoc.sdk.supports;

public interface IProtocolSupport {

	public String getProtocolURI(boolean includeLabel);
}
