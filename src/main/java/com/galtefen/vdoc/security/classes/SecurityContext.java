/*
 * Context holding the user a check runs for, a permission flag (0 when the one-argument
 * constructor is used) and a bypass switch. getLanguage answers only for directory User objects
 * and gives null for any other IUser.
 */
package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;

/**
 * The security context of a user.
 */
public class SecurityContext implements IContext {

	private final IUser user;

	/** the permission flag the context asks for */
	private int flag;

	private boolean bypassSecurity;

	public SecurityContext(IUser user) {
		this.user = user;
	}

	public SecurityContext(IUser user, int flag) {
		this.user = user;
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setBypassSecurity(boolean bypassSecurity) {
		this.bypassSecurity = bypassSecurity;
	}

	public IUser getUser() {
		return user;
	}

	public String getLanguage() {
		return user instanceof User ? ((User) user).getLanguage() : null;
	}
}
