/*
 * Answers JAAS callbacks with the credentials an HTTP request carries and with the request itself.
 * handle reads the login and password once through getCredentials, then fills every
 * LoginPasswordCallback with them and every RequestCallback with the protocol and request. When
 * the request carries no credentials, the login callbacks are left untouched, which
 * DirectoryLoginModule reads as an anonymous call.
 */
package com.galtefen.security.handlers;

import com.galtefen.security.callbacks.LoginPasswordCallback;
import com.galtefen.security.callbacks.RequestCallback;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the credentials of an HTTP request: the Basic authorization header, or the parameters login and password.
 */
public class RequestCallbackHandler implements CallbackHandler {

	protected final HttpServletRequest request;

	protected final String protocol;

	public RequestCallbackHandler(HttpServletRequest request, String protocol) {
		this.request = request;
		this.protocol = protocol;
	}

	public void handle(Callback[] callbacks) {
		String[] credentials = getCredentials(request);
		for (Callback callback : callbacks) {
			if (callback instanceof LoginPasswordCallback && credentials != null) {
				((LoginPasswordCallback) callback).setLogin(credentials[0]);
				((LoginPasswordCallback) callback).setPassword(credentials[1]);
			} else if (callback instanceof RequestCallback) {
				((RequestCallback) callback).setProtocol(protocol);
				((RequestCallback) callback).setRequest(request);
			}
		}
	}

	/**
	 * @return login and password of the request, or null when it carries none
	 */
	public static String[] getCredentials(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String authorization = request.getHeader("Authorization");
		// The scheme is matched without regard to case over its six characters, space included, so
		// "basic xyz" qualifies and "Bearer xyz" falls through to the parameters.
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			// The split is at the first colon, so the password may contain colons: "ann:a:b" gives
			// login "ann" and password "a:b". A decoded value with no colon gives null and the
			// parameters are not tried.
			return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
		}
		String login = request.getParameter("login");
		// The password parameter may be absent, which gives a null password beside a non-null
		// login.
		return login == null ? null : new String[] { login, request.getParameter("password") };
	}
}
