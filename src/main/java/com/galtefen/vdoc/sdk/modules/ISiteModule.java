package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

/**
 * The web site of the request: its execution context and logged-on user.
 */
public interface ISiteModule {

	public IExecutionContext getExecutionContext();

	public IUser getLoggedOnUser();
}
