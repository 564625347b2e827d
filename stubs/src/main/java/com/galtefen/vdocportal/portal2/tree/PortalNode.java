// Stand-in for a node (page) of the portal tree: its URI and parameters
package com.galtefen.vdocportal.portal2.tree;

import java.util.HashMap;
import java.util.Map;

public class PortalNode {

	private final String uri;

	private final Map<String, PortalParameter> parameters = new HashMap<String, PortalParameter>();

	public PortalNode(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public PortalParameter getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, new PortalParameter(value));
	}
}
