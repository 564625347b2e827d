// Stand-in for Aspose Words' RowFormat: page breaks and height of a row (height rule 1: at least, 2: exactly)
package com.aspose.words;

import org.w3c.dom.Element;

public class RowFormat {

	private final Row row;

	RowFormat(Row row) {
		this.row = row;
	}

	public void setAllowBreakAcrossPages(boolean allow) {
		if (row == null) {
			return;
		}
		Element cantSplit = row.document.property(row.element, "trPr", "cantSplit");
		cantSplit.setAttributeNS(Document.W, "w:val", allow ? "false" : "true");
	}

	private Element height() {
		return row == null ? null : row.document.property(row.element, "trPr", "trHeight");
	}

	public int getHeightRule() {
		Element height = height();
		if (height == null || height.getAttributeNS(Document.W, "val").isEmpty()) {
			return 0;
		}
		return "exact".equals(height.getAttributeNS(Document.W, "hRule")) ? 2 : 1;
	}

	public double getHeight() {
		Element height = height();
		String value = height == null ? "" : height.getAttributeNS(Document.W, "val");
		return value.isEmpty() ? 0 : Double.parseDouble(value) / 20;
	}
}
