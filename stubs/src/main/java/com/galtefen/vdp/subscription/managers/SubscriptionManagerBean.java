// Stand-in for the process engine's subscription manager: the subscriptions it is given, found by their definitions
package com.galtefen.vdp.subscription.managers;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ejb.Singleton;

@Singleton
public class SubscriptionManagerBean implements SubscriptionManagerLocal {

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	public void addSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	public List<Subscription> getSubscriptionByDefinitions(ResourceDefinition source, ResourceDefinition destination) {
		return subscriptions.stream().filter(subscription -> same(subscription.getSource(), source) && same(subscription.getDestination(), destination))
				.collect(Collectors.toList());
	}

	private static boolean same(ResourceDefinition one, ResourceDefinition other) {
		return one != null && other != null && Objects.equals(one.getKey(), other.getKey());
	}
}
