/*
 * A JAAS callback that the login module hands to its callback handler, which fills in the login
 * and password. Both stay null until set.
 */
package com.galtefen.security.callbacks;

import javax.security.auth.callback.Callback;

/**
 * Asks for the login and password to check.
 */
public class LoginPasswordCallback implements Callback {

	private String login;

	private String password;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
