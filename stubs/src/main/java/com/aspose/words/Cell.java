// Stand-in for Aspose Words' Cell (w:tc)
package com.aspose.words;

import org.w3c.dom.Element;

public class Cell extends CompositeNode {

	Cell(Document document, Element element) {
		super(document, element);
	}

	public Cell(Document document) {
		this(document, document.create("tc"));
	}

	public Row getParentRow() {
		return (Row) getAncestor(6);
	}

	public Paragraph getFirstParagraph() {
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("p".equals(child.getLocalName())) {
				return new Paragraph(document, (Element) child);
			}
		}
		return null;
	}

	public CellFormat getCellFormat() {
		return new CellFormat(this);
	}
}
