package com.galtefen.vdoc.messaging.triggers.xml;

/**
 * The declaration of a trigger: its name and the class that handles its events.
 */
public class Trigger {

	private final String name;

	private final String className;

	public Trigger(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
