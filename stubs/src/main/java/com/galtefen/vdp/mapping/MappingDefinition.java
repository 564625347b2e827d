// Stand-in for the mapping engine's definition of a document: the subscriptions of its resource definition to itself, on load and on change
package com.galtefen.vdp.mapping;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.domain.SubscriptionRule;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class MappingDefinition {

	private final ArrayList<Subscription> onLoadSubscriptions = new ArrayList<Subscription>();

	private final Hashtable<String, List<Subscription>> onChangeSubscriptions = new Hashtable<String, List<Subscription>>();

	public MappingDefinition(CoreDocument document) {
	}

	/** reads the subscriptions of the definition; false when it has none */
	public boolean getDefinition(ResourceDefinition definition) {
		for (Subscription subscription : VDPManagers.getSubscriptionManager().getSubscriptionByDefinitions(definition, definition)) {
			for (SubscriptionRule rule : subscription.getRules()) {
				if (rule.getEvent() == 1 && !onLoadSubscriptions.contains(subscription)) {
					onLoadSubscriptions.add(subscription);
				} else if (rule.getEvent() == 2 && rule.getPropertySource() != null) {
					onChangeSubscriptions.computeIfAbsent(rule.getPropertySource().getName(), name -> new ArrayList<Subscription>()).add(subscription);
				}
			}
		}
		return !onLoadSubscriptions.isEmpty() || !onChangeSubscriptions.isEmpty();
	}

	public ArrayList<Subscription> getOnLoadSubscriptions() {
		return onLoadSubscriptions;
	}

	public Hashtable<String, List<Subscription>> getOnChangeSubscriptions() {
		return onChangeSubscriptions;
	}

	/** subscriptions carry no script */
	public String getScript() {
		return null;
	}

	public HashMap<String, ArrayList<String>> getScriptHandlers() {
		return new HashMap<String, ArrayList<String>>();
	}
}
