// Stand-in for Aspose Words' CompositeNode: a node holding other nodes
package com.aspose.words;

import org.w3c.dom.Element;

public class CompositeNode extends Node {

	CompositeNode(Document document, Element element) {
		super(document, element);
	}

	public Node appendChild(Node child) {
		element.appendChild(child.element);
		return child;
	}

	public Node removeChild(Node child) {
		element.removeChild(child.element);
		return child;
	}
}
