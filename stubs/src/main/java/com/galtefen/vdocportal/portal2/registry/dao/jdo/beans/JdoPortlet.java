// Stand-in for a portlet of the legacy JDO store
package com.galtefen.vdocportal.portal2.registry.dao.jdo.beans;

public class JdoPortlet {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
