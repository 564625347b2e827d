package com.galtefen.vdoc.core.http;

/**
 * HTTP helpers.
 */
public class HttpHelper {

	/**
	 * @return true when the URL stays on the server and under the context path (no open redirect)
	 */
	public static boolean canRedirect(String serverUrl, String redirectUrl, String contextPath) {
		// Paths starting with two slashes or backslashes in any mix are rejected, since browsers
		// read them as scheme-relative and leave this host.
		if (redirectUrl.startsWith("//") || redirectUrl.startsWith("\\\\") || redirectUrl.startsWith("/\\") || redirectUrl.startsWith("\\/")) {
			return false;
		}
		// Accepts only a path under the context path, relative or prefixed with serverUrl. With an
		// empty context path, any "/..." path passes.
		return redirectUrl.startsWith(contextPath + "/") || redirectUrl.startsWith(serverUrl + contextPath + "/");
	}
}
