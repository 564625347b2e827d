package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath look-ups relative to a node.
 */
public class XMLUtil {

	public static List selectNodes(Node node, String path) {
		List<Node> nodes = new ArrayList<Node>();
		NodeList list = (NodeList) evaluate(node, path, true);
		for (int i = 0; i < list.getLength(); i++) {
			nodes.add(list.item(i));
		}
		return nodes;
	}

	public static Element selectSingleElement(Node node, String path) {
		for (Object item : selectNodes(node, path)) {
			if (item instanceof Element) {
				return (Element) item;
			}
		}
		return null;
	}

	/** the text of the attribute the path names, or "" */
	public static String getAttribute(Node node, String path) {
		return (String) evaluate(node, path, false);
	}

	private static Object evaluate(Node node, String path, boolean nodes) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(path, node, nodes ? XPathConstants.NODESET : XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(path, e);
		}
	}
}
