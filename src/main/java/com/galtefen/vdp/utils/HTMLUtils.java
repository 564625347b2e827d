/*
 * Escapes text for HTML content, for HTML attributes and for JavaScript string literals; null
 * gives "" in each case.
 */
package com.galtefen.vdp.utils;

public class HTMLUtils {

	public static String getHTMLString(String text) {
		if (text == null) {
			return "";
		}
		// & is replaced first so that the & of the entities added later is not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String getHTMLAttrString(String text) {
		return getHTMLString(text).replace("'", "&#39;");
	}

	public static String getJSString(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
