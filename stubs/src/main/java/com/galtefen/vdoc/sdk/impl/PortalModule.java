// Stand-in for the SDK's base of the modules over the legacy JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;

import javax.jdo.PersistenceManager;

public abstract class PortalModule extends CoreModule {

	private static final long serialVersionUID = 1L;

	public abstract PersistenceManager getPersistenceManager();

	/**
	 * @return the context of the logged-on user
	 */
	public IContext getCurrentContext() {
		return getLoggedOnUserContext();
	}
}
