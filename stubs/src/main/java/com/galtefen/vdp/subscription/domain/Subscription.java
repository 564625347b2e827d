// Stand-in for the process engine's subscription: the rules copying values from one resource definition to another
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Subscription implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ResourceDefinition source;

	private final ResourceDefinition destination;

	private final List<SubscriptionRule> rules = new ArrayList<SubscriptionRule>();

	public Subscription(ResourceDefinition source, ResourceDefinition destination) {
		this.source = source;
		this.destination = destination;
	}

	public ResourceDefinition getSource() {
		return source;
	}

	public ResourceDefinition getDestination() {
		return destination;
	}

	public List<SubscriptionRule> getRules() {
		return rules;
	}
}
