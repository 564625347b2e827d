// Stand-in for Aspose Words' Table (w:tbl)
package com.aspose.words;

import java.util.List;

import org.w3c.dom.Element;

public class Table extends CompositeNode {

	Table(Document document, Element element) {
		super(document, element);
	}

	public RowCollection getRows() {
		return new RowCollection(rows());
	}

	private List<Element> rows() {
		return document.children(element, "tr");
	}

	public Row getFirstRow() {
		List<Element> rows = rows();
		return rows.isEmpty() ? null : new Row(document, rows.get(0));
	}

	public Row getLastRow() {
		List<Element> rows = rows();
		return rows.isEmpty() ? null : new Row(document, rows.get(rows.size() - 1));
	}
}
