/*
 * A module that looks up elements by protocol URI, failing with ModuleException, and hands out the
 * site execution context.
 */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.runtime.ISiteExecutionContext;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IBaseSiteModule extends IModule {

	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;

	public ISiteExecutionContext getExecutionContext();
}
