// Stand-in for the portal service: the nodes of the portal tree by id and the portal set of the user of the thread
package com.galtefen.vdocportal.portal2;

import com.galtefen.vdocportal.portal2.tree.PortalNode;
import com.galtefen.vdocportal.util.ThreadLocalHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServiceAccess {

	private static final Map<String, PortalNode> NODES = new ConcurrentHashMap<String, PortalNode>();

	public static void putNode(String id, PortalNode node) {
		NODES.put(id, node);
	}

	public static PortalNode getNode(String id) {
		return NODES.get(id);
	}

	/**
	 * @return the portal set of the thread's user (thread object "userPortalSet"), null when none was set
	 */
	public static PortalNode getUserPortalSet() {
		return (PortalNode) ThreadLocalHelper.getObject("userPortalSet");
	}
}
