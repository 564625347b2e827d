// Stand-in for the patched Turbine's TurbineSecurity: the user accounts of the directory's users
package org.apache.turbine.services.security;

import com.galtefen.vdoc.directory.domain.User;

public abstract class TurbineSecurity {

	/**
	 * @return the account of the user, null for no user
	 */
	public static UserAccount getUserAccount(User user) {
		return user == null ? null : new UserAccount(user);
	}

	/**
	 * @return the user of the legacy JDO store linked to the directory user
	 */
	public static com.galtefen.directory.jdo.beans.User getJdoUser(User user) {
		return new com.galtefen.directory.jdo.beans.User(user.getJdoId());
	}
}
