// Stand-in for the UI framework's controller: the navigators of an HTTP session, by scope and navigator id
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

public class Controller {

	public static Navigator getNavigator(String scope, IExecutionContext.ISession session, String navigatorId) {
		return (Navigator) session.getAttribute(key(scope, navigatorId));
	}

	public static void setNavigator(String scope, IExecutionContext.ISession session, String navigatorId, Navigator navigator) {
		session.setAttribute(key(scope, navigatorId), navigator);
	}

	private static String key(String scope, String navigatorId) {
		return Navigator.class.getName() + ":" + scope + ":" + navigatorId;
	}
}
