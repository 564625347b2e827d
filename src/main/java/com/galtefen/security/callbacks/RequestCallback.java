package com.galtefen.security.callbacks;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

/**
 * Asks for the HTTP request being authenticated and the protocol it came by (web, sdk, rest, webdav...).
 */
public class RequestCallback implements Callback {

	private String protocol;

	private HttpServletRequest request;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
}
