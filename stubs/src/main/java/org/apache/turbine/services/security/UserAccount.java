// Stand-in for the patched Turbine's user account (turbine 2.3.3 lacks it)
package org.apache.turbine.services.security;

public class UserAccount {

	private final String login;

	public UserAccount(String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}
}
