package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IFolder extends IProtocolSupport {

	public IStorageKey getId();

	public String getName();
}
