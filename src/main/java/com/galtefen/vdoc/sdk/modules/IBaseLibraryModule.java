package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IBaseLibraryModule extends IModule {

	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;
}
