// Stand-in for the connectors' events helper: the front-end events the connectors subscribed, by event type
package com.galtefen.vdoc.connector.classes;

import com.galtefen.vdoc.connector.definition.xml.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectorEventsHelper {

	private static final Map<String, List<Event>> FRONT_END_EVENTS = new ConcurrentHashMap<String, List<Event>>();

	/** a connector subscribes the event of the type (form, property-front-end, action-form, manual-form) */
	public static void addFrontEndEvent(String eventType, Event event) {
		FRONT_END_EVENTS.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<Event>()).add(event);
	}

	public static List<Event> getFrontEndEvents(String eventType) {
		return new ArrayList<Event>(FRONT_END_EVENTS.getOrDefault(eventType, new ArrayList<Event>()));
	}

	public static Event getEvent(List<Event> events, String name) {
		return events.stream().filter(event -> event.getName().equals(name)).findFirst().orElse(null);
	}
}
