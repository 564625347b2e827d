// Stand-in for the SDK's security controller of an object: the module and the object it controls
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public class CoreSecurityController implements ISecurityController {

	private final IModule module;

	private final ISecuritySupport securitySupport;

	public CoreSecurityController(IModule module, ISecuritySupport securitySupport) {
		this.module = module;
		this.securitySupport = securitySupport;
	}

	public ISecuritySupport getSecuritySupport() {
		return securitySupport;
	}

	public boolean checkPermission(IUser user, Object permission) {
		throw new UnsupportedOperationException("The core objects' permissions are not kept");
	}
}
