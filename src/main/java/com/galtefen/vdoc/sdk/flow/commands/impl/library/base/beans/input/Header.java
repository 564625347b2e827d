/*
 * Login and password attributes that BaseLibraryHandler.evaluate checks with the portal module
 * before a library command runs.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Credentials of a library command.
 */
public class Header {

	@XStreamAsAttribute
	private String login;

	@XStreamAsAttribute
	private String password;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
