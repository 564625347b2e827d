// Stand-in for Aspose Words' Row (w:tr)
package com.aspose.words;

import org.w3c.dom.Element;

public class Row extends CompositeNode {

	Row(Document document, Element element) {
		super(document, element);
	}

	public Row(Document document) {
		this(document, document.create("tr"));
	}

	public Table getParentTable() {
		return (Table) getAncestor(5);
	}

	public RowFormat getRowFormat() {
		return new RowFormat(this);
	}
}
