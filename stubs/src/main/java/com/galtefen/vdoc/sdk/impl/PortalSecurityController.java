// Stand-in for the SDK's security controller of an object: the sysadmin may all, the anonymous user only read, the others read and write
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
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

	/**
	 * @param permission the right asked ("read", "write"), or an array whose last item is it
	 */
	public boolean checkPermission(IUser user, Object permission) {
		Object right = permission instanceof Object[] ? ((Object[]) permission)[((Object[]) permission).length - 1] : permission;
		return user != null && (user.isSysadmin() || !user.isAnonymous() || "read".equals(right));
	}
}
