// Stand-in for the webdrive JDO store's subscription: owner, library, period, nodes and which of them recursively
package com.galtefen.webdrive.subscription.jdo.beans;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.jdo.beans.JDONode;
import com.galtefen.webdrive.om.DataStore;
import com.galtefen.webdrive.om.Node;
import com.galtefen.webdrive.subscription.om.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WDR_SUBSCRIPTION")
public class JDOSubscription implements Subscription {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JDOSubscription")
	@SequenceGenerator(name = "JDOSubscription", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
	Long id;

	Long owner;

	@ManyToOne
	JDODataStore dataStore;

	int period;

	@ManyToMany
	@JoinTable(name = "WDR_SUBSCRIPTION_NODE")
	List<JDONode> nodes = new ArrayList<>();

	@ManyToMany
	@JoinTable(name = "WDR_SUBSCRIPTION_RECURSIVE")
	List<JDONode> recursiveNodes = new ArrayList<>();

	public JDOSubscription() {
	}

	public JDOSubscription(User owner, DataStore dataStore, int period) {
		this.owner = owner.getJdoId();
		this.dataStore = (JDODataStore) dataStore;
		this.period = period;
	}

	public Collection getSubscriptionNodes() {
		return nodes;
	}

	public void addSubscriptionNode(Node node) {
		if (!nodes.contains(node)) {
			nodes.add((JDONode) node);
		}
	}

	public void deleteSubscriptionNode(Node node) {
		nodes.remove(node);
		recursiveNodes.remove(node);
	}

	public boolean isRecursiveNode(Node node) {
		return recursiveNodes.contains(node);
	}

	public void setRecursiveNode(Node node, boolean recursive) {
		recursiveNodes.remove(node);
		if (recursive) {
			recursiveNodes.add((JDONode) node);
		}
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
}
