/*
 * Credentials and timeout read as attributes of the header element of an authenticate request. The
 * setter lets the timeout be changed after parsing.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.input;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Credentials of portal.authenticate and the minutes the token lasts (0: 30 minutes).
 */
@XStreamAlias("header")
public class Header {

	@XStreamAsAttribute
	private String login;

	@XStreamAsAttribute
	private String password;

	/**
	 * Being an int, a header without timeout reads as 0.
	 */
	@XStreamAsAttribute
	private int timeout;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
