package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

public interface ISiteModule {

	public IUser getLoggedOnUser();

	public IExecutionContext getExecutionContext();
}
