// Stand-in for Aspose Words' DocumentBuilder: inserts runs, pictures, links and breaks at a cursor of the document
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.w3c.dom.Element;

public class DocumentBuilder {

	private final Document document;

	private final Font font = new Font();

	private Element parent;

	private org.w3c.dom.Node before;

	public DocumentBuilder(Document document) {
		this.document = document;
		List<Element> paragraphs = document.children(document.element, "p");
		parent = paragraphs.isEmpty() ? newParagraph(null) : paragraphs.get(paragraphs.size() - 1);
	}

	/** a new paragraph of the body after the one given (or at its end, before the section properties) */
	private Element newParagraph(Element after) {
		Element paragraph = document.create("p");
		org.w3c.dom.Node next = after != null ? after.getNextSibling() : null;
		if (after == null) {
			List<Element> sections = document.children(document.element, "sectPr");
			next = sections.isEmpty() ? null : sections.get(0);
		}
		document.element.insertBefore(paragraph, next);
		return paragraph;
	}

	private void insert(Element node) {
		parent.insertBefore(node, before);
	}

	public Font getFont() {
		return font;
	}

	public PageSetup getPageSetup() {
		return new PageSetup(document);
	}

	public RowFormat getRowFormat() {
		return new RowFormat((Row) new Node(document, parent).getAncestor(6));
	}

	/** 1 page break, 5 section break on a new page: both start a new page */
	public void insertBreak(int breakType) {
		Element paragraph = (Element) new Node(document, parent).getAncestor(8);
		Element breakParagraph = newParagraph(paragraph == null ? parent : paragraph);
		Element run = document.create("r");
		Element pageBreak = document.create("br");
		pageBreak.setAttributeNS(Document.W, "w:type", "page");
		run.appendChild(pageBreak);
		breakParagraph.appendChild(run);
		parent = newParagraph(breakParagraph);
		before = null;
	}

	public Shape insertImage(BufferedImage image) throws Exception {
		return insertImage(image, 0, 0, 0, 0, 0, 0, 0);
	}

	public Shape insertImage(BufferedImage image, int horzPos, double left, int vertPos, double top, double width, double height, int wrapType) throws Exception {
		Shape shape = Shape.create(document, image, width, height);
		insert(shape.element);
		// 1: relative to the page
		if (horzPos == 1 && vertPos == 1) {
			document.pagePictures.put(shape.element, new double[] { left, top });
		}
		return shape;
	}

	/** moves to the merge field of the name and removes it */
	public boolean moveToMergeField(String fieldName) {
		for (Element field : document.getMailMerge().fields(document.element)) {
			if (fieldName.equalsIgnoreCase(MailMerge.fieldName(field))) {
				parent = (Element) field.getParentNode();
				before = field.getNextSibling();
				parent.removeChild(field);
				return true;
			}
		}
		return false;
	}

	public void insertHyperlink(String text, String url, boolean isBookmark) {
		Element link = document.create("hyperlink");
		if (isBookmark) {
			link.setAttributeNS(Document.W, "w:anchor", url);
		} else {
			String id = document.xwpf.getPackagePart().addExternalRelationship(url, XWPFRelation.HYPERLINK.getRelation()).getId();
			link.setAttributeNS(Document.R, "r:id", id);
		}
		link.appendChild(document.textRun(text));
		insert(link);
	}

	/** the text of the HTML, tags left out */
	public void insertHtml(String html) {
		String text = html.replaceAll("<[^>]*>", "").replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		insert(document.textRun(text));
	}
}
