// Stand-in for the document core's extension map: the extensions of an open document, created from their class names
package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExtensionMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ExtensionMap.class);

	public final Event evOnAddExtension = new Event(this);

	public final Event evOnRemoveExtension = new Event(this);

	private final Map<Object, Object> extensions = new LinkedHashMap<Object, Object>();

	/** one instance of each class, created once */
	public void addExtensionClass(String className) {
		if (className == null || className.trim().isEmpty() || extensions.containsKey(className.trim())) {
			return;
		}
		try {
			Object instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			extensions.put(className.trim(), instance);
			evOnAddExtension.fire(instance, true);
		} catch (Exception | LinkageError e) {
			LOGGER.error("Cannot create the extension " + className + ": " + e);
		}
	}

	/** the classes, separated by commas or semicolons */
	public void addExtensionClasses(String classNames) {
		if (classNames != null) {
			for (String className : classNames.split("[,;]")) {
				addExtensionClass(className);
			}
		}
	}

	public void addGeneratedExtensionClass(String className, Object context) {
		addExtensionClass(className);
	}

	public void addExtensionInstance(Object instance) {
		if (!extensions.containsKey(instance)) {
			extensions.put(instance, instance);
			evOnAddExtension.fire(instance, true);
		}
	}

	public Collection<Object> getExtensionInstances() {
		return new ArrayList<Object>(extensions.values());
	}
}
