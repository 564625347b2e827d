// Stand-in for Aspose Words' PageSetup: the page size of the document's section (w:sectPr/w:pgSz), in points
package com.aspose.words;

import java.util.List;

import org.w3c.dom.Element;

public class PageSetup {

	private final Document document;

	PageSetup(Document document) {
		this.document = document;
	}

	private Element size() {
		List<Element> sections = document.children(document.element, "sectPr");
		Element section = sections.isEmpty() ? (Element) document.element.appendChild(document.create("sectPr")) : sections.get(0);
		List<Element> sizes = document.children(section, "pgSz");
		return sizes.isEmpty() ? (Element) section.appendChild(document.create("pgSz")) : sizes.get(0);
	}

	private double get(String name, double defaultValue) {
		String value = size().getAttributeNS(Document.W, name);
		return value.isEmpty() ? defaultValue : Double.parseDouble(value) / 20;
	}

	public double getPageWidth() {
		return get("w", 595.3);
	}

	public double getPageHeight() {
		return get("h", 841.9);
	}

	public void setPageWidth(double width) {
		size().setAttributeNS(Document.W, "w:w", String.valueOf(Math.round(width * 20)));
	}

	public void setPageHeight(double height) {
		size().setAttributeNS(Document.W, "w:h", String.valueOf(Math.round(height * 20)));
	}
}
