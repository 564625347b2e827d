package com.galtefen.commons.utils;

/**
 * What the client's user agent says of its browser.
 */
public class ClientHelper {

	/** msie, edge, chrome, safari, firefox, or unknown */
	public static String getBrowser(String userAgent) {
		String agent = userAgent == null ? "" : userAgent.toLowerCase();
		if (agent.contains("msie") || agent.contains("trident/")) {
			return "msie";
		}
		for (String browser : new String[] { "edge", "chrome", "safari", "firefox" }) {
			if (agent.contains(browser)) {
				return browser;
			}
		}
		return "unknown";
	}
}
