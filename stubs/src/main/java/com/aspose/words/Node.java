// Stand-in for Aspose Words' Node: an element of the document's WordprocessingML body
package com.aspose.words;

import org.w3c.dom.Element;

public class Node {

	Document document;

	final Element element;

	Node(Document document, Element element) {
		this.document = document;
		this.element = element;
	}

	/**
	 * @return the nearest ancestor of the type (5 table, 6 row, 7 cell, 8 paragraph), or null
	 */
	public Node getAncestor(int nodeType) {
		String name = nodeType == 5 ? "tbl" : nodeType == 6 ? "tr" : nodeType == 7 ? "tc" : "p";
		for (org.w3c.dom.Node parent = element.getParentNode(); parent instanceof Element; parent = parent.getParentNode()) {
			if (name.equals(parent.getLocalName())) {
				return document.wrap((Element) parent);
			}
		}
		return null;
	}

	public void remove() {
		element.getParentNode().removeChild(element);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Node && ((Node) other).element == element;
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}
}
