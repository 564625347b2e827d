package com.galtefen.vdoc.messaging.helpers;

import com.galtefen.vdoc.messaging.triggers.xml.Trigger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The declared triggers, by name.
 */
public class TriggerHelper {

	private static final Map<String, Trigger> TRIGGERS = new ConcurrentHashMap<String, Trigger>();

	public static void register(Trigger trigger) {
		TRIGGERS.put(trigger.getName(), trigger);
	}

	/**
	 * @return the trigger declared under the name, or null
	 */
	public static Trigger getTriggerByName(String name) {
		return name == null ? null : TRIGGERS.get(name);
	}
}
