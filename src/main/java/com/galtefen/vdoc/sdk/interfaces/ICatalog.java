package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public interface ICatalog extends IProtocolSupport, ISecuritySupport {

	public IStorageKey getId();

	public String getName();

	public int getType();

	public IConfiguration getConfiguration();
}
