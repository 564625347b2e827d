// Stand-in for a parameter of a node of the portal tree
package com.galtefen.vdocportal.portal2.tree;

public class PortalParameter {

	private final String value;

	public PortalParameter(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
