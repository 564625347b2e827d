// Stand-in for the mapping engine's dispatcher: runs the copy rules of the subscriptions on the document's fields
package com.galtefen.vdp.mapping;

import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.domain.SubscriptionRule;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import java.util.Collection;

public class MappingDispatcher {

	/** the copies of the subscriptions (those whose source is the changed field, when one is given) */
	public static void invokeMappingExtensionClass(CoreDocument document, ICoreField field, Collection<?> subscriptions) {
		if (subscriptions == null) {
			return;
		}
		for (Object subscription : subscriptions) {
			for (SubscriptionRule rule : ((Subscription) subscription).getRules()) {
				if (rule.getCommand() == 0 && rule.getPropertySource() != null && rule.getPropertyDestination() != null
						&& (field == null || rule.getPropertySource().getName().equals(field.getPropertyName()))) {
					document.getFieldByName(rule.getPropertyDestination().getName()).copyValue(document.getFieldByName(rule.getPropertySource().getName()).getValue());
				}
			}
		}
	}
}
