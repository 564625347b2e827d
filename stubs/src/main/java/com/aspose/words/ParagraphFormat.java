// Stand-in for Aspose Words' ParagraphFormat: the alignment of a paragraph (0 left, 1 center, 2 right, 3 justify)
package com.aspose.words;

public class ParagraphFormat {

	private final Paragraph paragraph;

	ParagraphFormat(Paragraph paragraph) {
		this.paragraph = paragraph;
	}

	public void setAlignment(int alignment) {
		String[] values = { "left", "center", "right", "both" };
		paragraph.document.property(paragraph.element, "pPr", "jc").setAttributeNS(Document.W, "w:val", values[alignment]);
	}
}
