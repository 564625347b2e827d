package com.galtefen.vdoc.sdk.utils;

import com.galtefen.commons.xml.DomReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath look-ups in DOM trees.
 */
public class XMLUtils {

	public static Document load(InputStream in) throws IOException {
		return DomReader.stdRead(in);
	}

	/** the first child element of the name, or null */
	public static Node selectChildNode(Element parent, String name) {
		List<Element> children = selectChildNodes(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** the child elements of the name, in their order */
	public static List<Element> selectChildNodes(Element parent, String name) {
		return selectChildFirstLevelNodes(parent, new String[] { name });
	}

	/** the child elements of any of the names, in their order */
	public static List<Element> selectChildFirstLevelNodes(Element parent, String[] names) {
		List<Element> children = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && Arrays.asList(names).contains(child.getNodeName())) {
				children.add((Element) child);
			}
		}
		return children;
	}

	public static List<Node> selectNodes(Node context, String xpath) {
		NodeList nodes = (NodeList) evaluate(context, xpath, true);
		List<Node> list = new ArrayList<Node>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i));
		}
		return list;
	}

	/**
	 * @return the first element the path selects, or null
	 */
	public static Element selectSingleElement(Node context, String xpath) {
		for (Node node : selectNodes(context, xpath)) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * @return the text of the attribute (or node) the path selects, or null when it selects none
	 */
	public static String getAttribute(Node context, String xpath) {
		Node node = (Node) evaluate(context, xpath, false);
		return node == null ? null : node.getTextContent();
	}

	private static Object evaluate(Node context, String xpath, boolean list) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, context, list ? XPathConstants.NODESET : XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Bad XPath " + xpath, e);
		}
	}
}
