// Stand-in for the connectors' event definition
package com.galtefen.vdoc.connector.definition.xml;

public class Event {

	private final String name;

	public Event(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
