// Stand-in for the UI framework's Navigator: the screens of one HTTP session and their widgets, current on the thread serving it
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Navigator {

	private static final ThreadLocal<Navigator> CURRENT = new ThreadLocal<Navigator>();

	protected Navigator rootNavigator = this;

	protected IExecutionContext executionContext;

	protected IUser loggedOnUser;

	protected IFormatService userFormat;

	protected final List<String> renderOnceScripts = new ArrayList<String>();

	/** the widgets of its screens, by id */
	protected final Map<String, Widget> widgets = new HashMap<String, Widget>();

	public static Navigator getNavigator() {
		return CURRENT.get();
	}

	public static void setNavigator(Navigator navigator) {
		if (navigator == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(navigator);
		}
	}

	public Navigator getRootNavigator() {
		return rootNavigator;
	}

	public IExecutionContext getExecutionContext() {
		return executionContext;
	}

	public void setExecutionContext(IExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	public IUser getLoggedOnUser() {
		return loggedOnUser;
	}

	public void setLoggedOnUser(IUser loggedOnUser) {
		this.loggedOnUser = loggedOnUser;
	}

	public IFormatService getUserFormat() {
		return userFormat;
	}

	public IFormatService getDefaultFormatService() {
		return userFormat;
	}

	public void addRenderOnceScript(String script) {
		renderOnceScripts.add(script);
	}

	public String registerWidget(Widget widget) {
		widgets.put(widget.getId(), widget);
		return widget.getId();
	}

	/**
	 * @return the widget of that id in the navigator's screens, or null
	 */
	public Widget getWidgetRecursively(String id) {
		return widgets.get(id);
	}
}
