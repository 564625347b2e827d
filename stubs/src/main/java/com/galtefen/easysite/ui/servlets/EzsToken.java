// Stand-in for the easysite request token: the site module of the current thread, with its execution context
package com.galtefen.easysite.ui.servlets;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.ISiteModule;

public class EzsToken {

	private static final ThreadLocal<IExecutionContext> CONTEXT = new ThreadLocal<>();

	public static void setExecutionContext(IExecutionContext executionContext) {
		CONTEXT.set(executionContext);
	}

	public static ISiteModule getSiteModule() {
		IExecutionContext executionContext = CONTEXT.get();
		return new ISiteModule() {

			/** the site keeps no user of its own: the SDK login sets the thread's account */
			public IUser getLoggedOnUser() {
				return null;
			}

			public IExecutionContext getExecutionContext() {
				return executionContext;
			}
		};
	}
}
