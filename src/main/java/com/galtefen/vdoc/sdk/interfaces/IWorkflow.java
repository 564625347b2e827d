package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public interface IWorkflow extends IProtocolSupport, ISecuritySupport {

	public IStorageKey getId();

	public String getName();

	public ICatalog getCatalog();
}
