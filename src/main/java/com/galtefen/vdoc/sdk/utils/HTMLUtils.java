package com.galtefen.vdoc.sdk.utils;

public class HTMLUtils {

	/**
	 * @return the text as HTML: special characters escaped, line breaks as &lt;br/&gt;
	 */
	public static String getHTMLString(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replaceAll("\r?\n", "<br/>");
	}
}
