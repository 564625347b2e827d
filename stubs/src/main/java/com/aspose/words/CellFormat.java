// Stand-in for Aspose Words' CellFormat: the width of a cell, in points
package com.aspose.words;

import org.w3c.dom.Element;

public class CellFormat {

	private final Cell cell;

	CellFormat(Cell cell) {
		this.cell = cell;
	}

	public double getWidth() {
		Element width = cell.document.property(cell.element, "tcPr", "tcW");
		String value = width.getAttributeNS(Document.W, "w");
		return value.isEmpty() ? 0 : Double.parseDouble(value) / 20;
	}

	public void setWidth(double width) {
		Element element = cell.document.property(cell.element, "tcPr", "tcW");
		element.setAttributeNS(Document.W, "w:w", String.valueOf(Math.round(width * 20)));
		element.setAttributeNS(Document.W, "w:type", "dxa");
	}
}
