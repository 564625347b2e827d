/*
 * Helpers for servlet URLs and responses. One strips the session id that URL rewriting puts into a
 * path. The other marks a response as never to be cached.
 */
package com.galtefen.commons.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPUtils {

	/**
	 * @return the URL without its ";jsessionid=..." part
	 */
	public static String stripURLSessionSuffix(String url) {
		if (url == null) {
			return null;
		}
		int start = url.toLowerCase().indexOf(";jsessionid=");
		if (start < 0) {
			return url;
		}
		// Scans from just after the semicolon up to the query or the fragment, so
		// "/a;jsessionid=AB12?x=1" becomes "/a?x=1".
		int end = start + 1;
		while (end < url.length() && url.charAt(end) != '?' && url.charAt(end) != '#') {
			end++;
		}
		return url.substring(0, start) + url.substring(end);
	}

	public static void setNoCacheResponseHeaders(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		// Date 0 is the epoch, so the response counts as already expired.
		response.setDateHeader("Expires", 0);
	}
}
