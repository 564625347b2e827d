// Stand-in for the process engine's subscription rule: on an event (0 create, 1 load, 2 change), a command (0 copy) from a property to another
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdp.resource.domain.Property;

import java.io.Serializable;

public class SubscriptionRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int event;

	private final int command;

	private final Property propertySource;

	private final Property propertyDestination;

	public SubscriptionRule(int event, int command, Property propertySource, Property propertyDestination) {
		this.event = event;
		this.command = command;
		this.propertySource = propertySource;
		this.propertyDestination = propertyDestination;
	}

	public int getEvent() {
		return event;
	}

	public int getCommand() {
		return command;
	}

	public Property getPropertySource() {
		return propertySource;
	}

	public Property getPropertyDestination() {
		return propertyDestination;
	}
}
