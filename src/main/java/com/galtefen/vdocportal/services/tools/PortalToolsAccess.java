/*
 * Rewrites the double-quoted src, href and background attributes of HTML, resolving their relative
 * URLs against the base URL and leaving other values unchanged.
 */
package com.galtefen.vdocportal.services.tools;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalToolsAccess {

	private static final Pattern URL_ATTRIBUTE = Pattern.compile("(?i)\\b(src|href|background)=\"([^\"]*)\"");

	/**
	 * @return the HTML whose relative links (src, href, background) are made absolute against the base URL
	 */
	public static String htmlRelativeToAbsoluteUrls(String baseUrl, String html) {
		if (baseUrl == null || html == null) {
			return html;
		}
		URI base = URI.create(baseUrl);
		if (base.getRawAuthority() != null && "".equals(base.getRawPath())) {
			base = base.resolve("/");
		}
		Matcher matcher = URL_ATTRIBUTE.matcher(html);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String url = matcher.group(2);
			if (!url.isEmpty() && !url.startsWith("#") && !url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
				// A literal space makes URI parsing fail, so spaces become %20 first.
				url = base.resolve(url.replace(" ", "%20")).toString();
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + "=\"" + url + "\""));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
