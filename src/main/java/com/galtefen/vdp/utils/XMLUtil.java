package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XPath look-ups relative to a node.
 */
public class XMLUtil {

	public static List selectNodes(Node node, String path) {
		return XMLUtils.selectNodes(node, path);
	}

	public static Element selectSingleElement(Node node, String path) {
		return XMLUtils.selectSingleElement(node, path);
	}

	/** the text of the attribute the path names, or "" */
	public static String getAttribute(Node node, String path) {
		String value = XMLUtils.getAttribute(node, path);
		return value == null ? "" : value;
	}
}
