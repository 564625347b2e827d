// Stand-in for Aspose Words' NodeCollection: nodes of one type found in the document
package com.aspose.words;

import java.util.List;

import org.w3c.dom.Element;

public class NodeCollection {

	private final List<Element> elements;

	NodeCollection(List<Element> elements) {
		this.elements = elements;
	}

	public int getCount() {
		return elements.size();
	}

	/** removes the nodes from the document */
	public void clear() {
		for (Element element : elements) {
			if (element.getParentNode() != null) {
				element.getParentNode().removeChild(element);
			}
		}
		elements.clear();
	}
}
