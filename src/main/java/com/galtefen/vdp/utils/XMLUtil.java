package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.util.ArrayList;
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

	/**
	 * @return the elements reached from the element through the child names, in turn
	 */
	public static List<Element> selectChildNodes(Element element, String... names) {
		List<Element> found = new ArrayList<Element>();
		if (element == null) {
			return found;
		}
		found.add(element);
		for (String name : names) {
			List<Element> children = new ArrayList<Element>();
			for (Element parent : found) {
				for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element && name.equals(child.getNodeName())) {
						children.add((Element) child);
					}
				}
			}
			found = children;
		}
		return found;
	}

	/** the text of the attribute the path names, or "" */
	public static String getAttribute(Node node, String path) {
		String value = XMLUtils.getAttribute(node, path);
		return value == null ? "" : value;
	}
}
