/*
 * Names the JAAS login configurations for the platform's four ways in: portal, mobile, WebDAV and
 * SDK.
 */
package com.galtefen.security;

/**
 * The JAAS application policies of the platform's logins.
 */
public class AuthenticationConstants {

	public static final String PORTAL_POLICY = "vdoc-portal";

	public static final String MOBILE_POLICY = "vdoc-mobile";

	public static final String DAV_POLICY = "vdoc-dav";

	public static final String SDK_POLICY = "vdoc-sdk";

	/**
	 * Lists all four policies in that order; the getters below return the same constants.
	 */
	public static final String[] POLICIES = { PORTAL_POLICY, MOBILE_POLICY, DAV_POLICY, SDK_POLICY };

	public static String getPortalApplicationPolicy() {
		return PORTAL_POLICY;
	}

	public static String getMobileApplicationPolicy() {
		return MOBILE_POLICY;
	}

	public static String getDavApplicationPolicy() {
		return DAV_POLICY;
	}

	public static String getSdkApplicationPolicy() {
		return SDK_POLICY;
	}
}
