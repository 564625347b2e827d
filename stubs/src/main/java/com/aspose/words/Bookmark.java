// Stand-in for Aspose Words' Bookmark: the nodes between a bookmark's start and its end
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Bookmark {

	private final Document document;

	private final Element start;

	Bookmark(Document document, Element start) {
		this.document = document;
		this.start = start;
	}

	public String getName() {
		return start.getAttributeNS(Document.W, "name");
	}

	public BookmarkStart getBookmarkStart() {
		return new BookmarkStart(document, start);
	}

	Element getEnd() {
		for (Element end : document.elements("bookmarkEnd")) {
			if (end.getAttributeNS(Document.W, "id").equals(start.getAttributeNS(Document.W, "id"))) {
				return end;
			}
		}
		return null;
	}

	/**
	 * Replaces the runs between the start and the end by one run of the text
	 */
	public void setText(String text) {
		Element end = getEnd();
		List<Element> runs = new ArrayList<>();
		boolean inside = false;
		for (Element element : document.elements("*")) {
			if (element == start) {
				inside = true;
			} else if (element == end) {
				break;
			} else if (inside && "r".equals(element.getLocalName())) {
				runs.add(element);
			}
		}
		runs.forEach(run -> run.getParentNode().removeChild(run));
		start.getParentNode().insertBefore(document.textRun(text), start.getNextSibling());
	}

	/** removes the bookmark, keeping its text */
	public void remove() {
		Element end = getEnd();
		start.getParentNode().removeChild(start);
		if (end != null) {
			end.getParentNode().removeChild(end);
		}
	}
}
