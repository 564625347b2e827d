// Stand-in for Aspose Words' RowCollection: the rows of a table
package com.aspose.words;

import java.util.List;

import org.w3c.dom.Element;

public class RowCollection {

	private final List<Element> rows;

	RowCollection(List<Element> rows) {
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}
}
