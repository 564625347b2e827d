// Stand-in for the patched Turbine's UserAccount: the directory user of a session and its JAAS login context
package org.apache.turbine.services.security;

import com.galtefen.vdoc.directory.domain.User;

import java.io.Serializable;

public class UserAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private final User user;

	private boolean loggedIn;

	private transient Object loginContext;

	public UserAccount(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public String getLogin() {
		return user.getLogin();
	}

	public boolean isAnonymous() {
		return user.isAnonymous();
	}

	public boolean isSysAdmin() {
		return user.isSysadmin();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public Object getLoginContext() {
		return loginContext;
	}

	public void setLoginContext(Object loginContext) {
		this.loginContext = loginContext;
	}
}
