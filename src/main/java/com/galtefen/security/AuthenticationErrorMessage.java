package com.galtefen.security;

import com.galtefen.vdoc.sdk.interfaces.IUser;

/**
 * A message of a refused authentication, kept in the request attribute "JaasAuthenticationErrorMessages"; a special
 * one (expired password, session limit) sends the user to its own page.
 */
public class AuthenticationErrorMessage {

	private final String message;

	private final boolean special;

	private final IUser user;

	public AuthenticationErrorMessage(String message, boolean special, IUser user) {
		this.message = message;
		this.special = special;
		this.user = user;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSpecial() {
		return special;
	}

	public IUser getUser() {
		return user;
	}
}
