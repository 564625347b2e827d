// Stand-in for the UI framework's navigator: the one of the current thread, if a screen runs
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.util.Locale;

public abstract class Navigator {

	private static final ThreadLocal<Navigator> CURRENT = new ThreadLocal<>();

	public static Navigator getNavigator() {
		return CURRENT.get();
	}

	public abstract Navigator getRootNavigator();

	public abstract IUser getLoggedOnUser();

	public abstract Locale getUserFormat();

	public abstract Locale getDefaultFormatService();

	public abstract IExecutionContext getExecutionContext();
}
