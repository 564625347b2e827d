// Stand-in for the connectors' events helper (no front-end connector is configured)
package com.galtefen.vdoc.connector.classes;

import com.galtefen.vdoc.connector.definition.xml.Event;

import java.util.ArrayList;
import java.util.List;

public class ConnectorEventsHelper {

	/** the front-end events connectors subscribe to: none are configured */
	public static List<Event> getFrontEndEvents(String eventType) {
		return new ArrayList<Event>();
	}

	public static Event getEvent(List<Event> events, String name) {
		return events.stream().filter(event -> event.getName().equals(name)).findFirst().orElse(null);
	}
}
