// Stand-in for the connectors' event definition: a named event and the connector method it calls
package com.galtefen.vdoc.connector.definition.xml;

import java.util.Map;
import java.util.function.Predicate;

public class Event {

	private final String name;

	/** the connector's method: told the execution context, it answers whether the screen goes on */
	private final Predicate<Map<String, Object>> method;

	public Event(String name, Predicate<Map<String, Object>> method) {
		this.name = name;
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public Predicate<Map<String, Object>> getMethod() {
		return method;
	}
}
