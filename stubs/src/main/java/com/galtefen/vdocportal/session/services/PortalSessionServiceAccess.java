// Stand-in for the portal's session service: the protocol (web, sdk, webdav...) each HTTP session logged in by
package com.galtefen.vdocportal.session.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalSessionServiceAccess {

	private static final Map<String, String> PROTOCOLS = new ConcurrentHashMap<String, String>();

	public static void setProtocol(String sessionId, String protocol) {
		PROTOCOLS.put(sessionId, protocol);
	}

	public static String getProtocol(String sessionId) {
		return PROTOCOLS.get(sessionId);
	}
}
