// Stand-in for the UI framework's component: what a screen part knows of its navigator, messages and change listeners
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Component implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static final Logger LOGGER = Logger.getLogger(Component.class);

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}

	public RootNavigator getRootNavigator() {
		Navigator navigator = getNavigator();
		return navigator == null ? null : navigator.getRootNavigator();
	}

	public Object createComponent(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			LOGGER.error("Cannot create the component " + className + ": " + e);
			return null;
		}
	}

	public void addChangeListener(ChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void stateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners)) {
			listener.onChange(event);
		}
	}

	/** the platform's messages are not shipped: a message is its key, followed by its arguments */
	public String getStaticString(String key, String... args) {
		return args.length == 0 ? key : key + ": " + String.join(", ", args);
	}

	public String getDynamicLabel(Object element) {
		if (element instanceof IDomainLocalizable) {
			return ((IDomainLocalizable) element).getLabel();
		}
		return element == null ? "" : element.toString();
	}

	public String getLanguage() {
		Navigator navigator = getNavigator();
		if (navigator != null && navigator.getExecutionContext() != null && navigator.getExecutionContext().getLocale() != null) {
			return navigator.getExecutionContext().getLocale().getLanguage();
		}
		return "en";
	}

	public void navigate(NavigateContext context) {
		getNavigator().navigate(context);
	}

	public String buildFireMessage(Object target, String parameter) {
		return "fire('" + (target instanceof Widget ? ((Widget) target).getName() : target) + "','" + parameter + "');";
	}

	public String buildFireMessage(String targetId, String event, boolean synchronous) {
		return buildFireMessage((Object) targetId, event);
	}
}
