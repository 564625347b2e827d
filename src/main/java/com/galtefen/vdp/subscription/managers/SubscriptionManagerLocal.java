/*
 * The local EJB view of the subscription manager: it adds subscriptions and finds those between a
 * source resource definition and a destination one.
 */
package com.galtefen.vdp.subscription.managers;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SubscriptionManagerLocal {

	void addSubscription(Subscription subscription);

	List<Subscription> getSubscriptionByDefinitions(ResourceDefinition source, ResourceDefinition destination);
}
