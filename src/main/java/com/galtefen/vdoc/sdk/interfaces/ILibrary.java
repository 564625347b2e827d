package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface ILibrary extends IProtocolSupport {

	public IStorageKey getId();

	public String getName();
}
