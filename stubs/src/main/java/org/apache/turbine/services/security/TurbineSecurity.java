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
}
