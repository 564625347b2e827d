// Stand-in for the webdrive subscription model: a user's subscription to nodes of a library
package com.galtefen.webdrive.subscription.om;

import com.galtefen.webdrive.om.Node;

import java.util.Collection;

public interface Subscription {

	Collection getSubscriptionNodes();

	void addSubscriptionNode(Node node);

	void deleteSubscriptionNode(Node node);

	boolean isRecursiveNode(Node node);

	void setRecursiveNode(Node node, boolean recursive);

	int getPeriod();

	void setPeriod(int period);
}
