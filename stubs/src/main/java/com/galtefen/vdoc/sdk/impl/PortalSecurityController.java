// Stand-in for the SDK's security controller of an object: the module and the object it controls
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public class PortalSecurityController implements ISecurityController {

	private final IModule module;

	private final ISecuritySupport securitySupport;

	public PortalSecurityController(PortalModule module, ISecuritySupport securitySupport) {
		this.module = module;
		this.securitySupport = securitySupport;
	}

	public ISecuritySupport getSecuritySupport() {
		return securitySupport;
	}
}
