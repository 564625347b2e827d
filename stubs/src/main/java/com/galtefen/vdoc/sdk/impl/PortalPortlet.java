// Stand-in for the SDK's portlet: a JDO portlet seen through a module
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IPortlet;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdocportal.portal2.registry.dao.jdo.beans.JdoPortlet;

public class PortalPortlet implements IPortlet {

	private final IModule module;

	private final JdoPortlet portlet;

	public PortalPortlet(IModule module, JdoPortlet portlet) {
		this.module = module;
		this.portlet = portlet;
	}

	public String getName() {
		return portlet.getName();
	}
}
