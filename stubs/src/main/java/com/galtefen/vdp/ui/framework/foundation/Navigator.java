// Stand-in for the UI framework's Navigator: the screens of one HTTP session (a stack) and their widgets, its timers and errors, current on the thread serving it
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.components.listeners.TimerListener;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class Navigator implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<Navigator> CURRENT = new ThreadLocal<Navigator>();

	/** the screens the navigation opens, by "class/method" */
	private static final Map<String, Function<NavigateContext, IScreen>> SCREENS = new HashMap<String, Function<NavigateContext, IScreen>>();

	protected RootNavigator rootNavigator;

	protected transient IExecutionContext executionContext;

	protected IUser loggedOnUser;

	protected IFormatService userFormat;

	protected final List<String> renderOnceScripts = new ArrayList<String>();

	protected final LinkedList<IScreen> screens = new LinkedList<IScreen>();

	protected final List<TimerListener> timerListeners = new ArrayList<TimerListener>();

	protected final List<String> errors = new ArrayList<String>();

	protected ResourceFormulaContext formulaContext;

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

	public static void registerScreen(String className, String methodName, Function<NavigateContext, IScreen> screen) {
		SCREENS.put(className + "/" + methodName, screen);
	}

	public RootNavigator getRootNavigator() {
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

	/** opens the screen the context names on top of the others; a screen that fails to open is dropped */
	public void navigate(NavigateContext context) {
		Function<NavigateContext, IScreen> factory = SCREENS.get(context.getClassName() + "/" + context.getMethodName());
		if (factory == null) {
			processErrors("No screen " + context.getClassName() + "/" + context.getMethodName(), null, true);
			return;
		}
		IScreen screen = factory.apply(context);
		screens.push(screen);
		if (!screen.open(context)) {
			screens.remove(screen);
		}
	}

	public void forward(NavigateContext context) {
		popScreen();
		navigate(context);
	}

	public IScreen getCurrentScreen() {
		return screens.peek();
	}

	public INavigationListenerImpl getCurrentNavigation() {
		IScreen screen = getCurrentScreen();
		return screen instanceof INavigationListenerImpl ? (INavigationListenerImpl) screen : null;
	}

	public void removeScreen(IScreen screen) {
		while (!screens.isEmpty() && screens.pop() != screen) {
		}
	}

	public void popScreen() {
		screens.poll();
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

	public Widget getWidget(String id) {
		return widgets.get(id);
	}

	public void addTimerListener(TimerListener listener) {
		if (!timerListeners.contains(listener)) {
			timerListeners.add(listener);
		}
	}

	public void removeTimerListener(TimerListener listener) {
		timerListeners.remove(listener);
	}

	public List<TimerListener> getTimerListeners() {
		return timerListeners;
	}

	/** the timer message: each listener whose delay is past */
	public void fireTimers(long delta) {
		for (TimerListener listener : new ArrayList<TimerListener>(timerListeners)) {
			if (delta >= listener.getTimerMaxDelay()) {
				listener.onTimer(delta);
			}
		}
	}

	public boolean isMobile() {
		return false;
	}

	public boolean isScreenIncluded() {
		return false;
	}

	public boolean isAllowEnqueueEvents() {
		return false;
	}

	public int getContainerType() {
		return 1;
	}

	public String getFormName() {
		return "vdocform";
	}

	public void setScrollableCssClass(String cssClass) {
	}

	public ResourceFormulaContext getFormulaContext() {
		return formulaContext;
	}

	public void setFormulaContext(ResourceFormulaContext formulaContext) {
		this.formulaContext = formulaContext;
	}

	/** the screen definition a composite is initialised with: the context's class and method */
	public Element getScreenElement(INavigateContext context) {
		try {
			Element screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("screen");
			screen.setAttribute("class", context.getClassName());
			screen.setAttribute("method", context.getMethodName());
			return screen;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean processErrors(Throwable e, boolean alert) {
		LOGGER.error("Screen error", e);
		Throwable cause = e;
		while (cause.getCause() != null && cause.getMessage() == null) {
			cause = cause.getCause();
		}
		return processErrors(String.valueOf(cause.getMessage() == null ? cause : cause.getMessage()), null, alert);
	}

	public boolean processErrors(String message, String detail, boolean alert) {
		errors.add(detail == null ? message : message + " (" + detail + ")");
		if (alert && getRootNavigator() != null) {
			getRootNavigator().showAlertBox(message);
		}
		return false;
	}

	public List<String> getErrors() {
		return errors;
	}

	private static final com.galtefen.vdp.utils.Logger LOGGER = com.galtefen.vdp.utils.Logger.getLogger(Navigator.class);
}
