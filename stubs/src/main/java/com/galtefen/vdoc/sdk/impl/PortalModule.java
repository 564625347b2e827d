// Stand-in for the SDK's base of the modules over the legacy JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.utils.ReportCollector;

import javax.jdo.PersistenceManager;

public abstract class PortalModule extends CoreModule {

	private static final long serialVersionUID = 1L;

	/** the report the transactions answer */
	protected IReport report = new ReportCollector();

	public abstract PersistenceManager getPersistenceManager();

	/**
	 * @return the user of the legacy JDO store linked to the user
	 */
	protected User refreshUser(IUser user) {
		return (User) user.getNativeObject();
	}

	/**
	 * @return the context of the logged-on user
	 */
	public IContext getCurrentContext() {
		return getLoggedOnUserContext();
	}
}
