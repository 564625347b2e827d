// Stand-in for the web site engine's request token: the site module of the request served on the thread
package com.galtefen.easysite.ui.servlets;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.ISiteModule;

import org.apache.turbine.services.security.UserAccount;

public class EzsToken {

	private static final ThreadLocal<IExecutionContext> CONTEXT = new ThreadLocal<IExecutionContext>();

	private static final ISiteModule SITE_MODULE = new ISiteModule() {

		public IExecutionContext getExecutionContext() {
			return CONTEXT.get();
		}

		public IUser getLoggedOnUser() {
			IExecutionContext context = CONTEXT.get();
			Object userAccount = context == null ? null : context.getRequest().getSession().getAttribute("portalUserAccount");
			return userAccount instanceof UserAccount ? ((UserAccount) userAccount).getUser() : null;
		}
	};

	public static void setExecutionContext(IExecutionContext context) {
		if (context == null) {
			CONTEXT.remove();
		} else {
			CONTEXT.set(context);
		}
	}

	public static ISiteModule getSiteModule() {
		return SITE_MODULE;
	}
}
