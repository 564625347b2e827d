// Stand-in for Aspose Words' Paragraph (w:p)
package com.aspose.words;

import org.w3c.dom.Element;

public class Paragraph extends CompositeNode {

	Paragraph(Document document, Element element) {
		super(document, element);
	}

	public Paragraph(Document document) {
		this(document, document.create("p"));
	}

	public ParagraphFormat getParagraphFormat() {
		return new ParagraphFormat(this);
	}
}
