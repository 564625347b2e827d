/*
 * Small DOM helpers: create an empty document, append and find child elements, and store bytes as
 * Base64 text in attributes.
 */
package com.galtefen.commons.xml;

import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomHelper {

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Element addElement(Node parent, String name) {
		// A Document has no owner document, so it must create its own children.
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return (Element) parent.appendChild(document.createElement(name));
	}

	/** the first child element of that name, or null */
	public static Element getElement(Element parent, String name) {
		// Looks only at direct children, and compares the node name, which includes any prefix.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	public static void setAttributeBase64(Element element, String name, byte[] value, boolean compress, boolean encrypt) {
		element.setAttribute(name, Base64.getEncoder().encodeToString(value));
	}

	/** the decoded attribute, or null when the element or the attribute is missing */
	public static byte[] getAttributeBase64(Element element, String name, boolean compress, boolean encrypt) {
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		// The MIME decoder also accepts line breaks in the text, which the plain encoder used by
		// setAttributeBase64 never writes.
		return Base64.getMimeDecoder().decode(element.getAttribute(name));
	}
}
