/*
 * Answers a login module's JAAS callbacks with a request, protocol, login and password fixed at
 * construction instead of read from the request. Each LoginPasswordCallback gets the login and
 * password, each RequestCallback gets the protocol and request, and callbacks of any other type
 * are left as they are without an error.
 */
package com.galtefen.security.handlers;

import com.galtefen.security.callbacks.LoginPasswordCallback;
import com.galtefen.security.callbacks.RequestCallback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

/**
 * Gives the request, protocol, login and password it was made with.
 */
public class ManualCallbackHandler implements CallbackHandler {

	private final HttpServletRequest request;

	private final String protocol;

	private final String login;

	private final String password;

	public ManualCallbackHandler(HttpServletRequest request, String protocol, String login, String password) {
		this.request = request;
		this.protocol = protocol;
		this.login = login;
		this.password = password;
	}

	/**
	 * A null login is still handed over, and DirectoryLoginModule treats a null login as no login
	 * at all, so the caller stays anonymous.
	 */
	public void handle(Callback[] callbacks) {
		for (Callback callback : callbacks) {
			if (callback instanceof LoginPasswordCallback) {
				((LoginPasswordCallback) callback).setLogin(login);
				((LoginPasswordCallback) callback).setPassword(password);
			} else if (callback instanceof RequestCallback) {
				((RequestCallback) callback).setProtocol(protocol);
				((RequestCallback) callback).setRequest(request);
			}
		}
	}
}
