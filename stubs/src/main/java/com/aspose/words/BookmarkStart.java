// Stand-in for Aspose Words' BookmarkStart (w:bookmarkStart)
package com.aspose.words;

import org.w3c.dom.Element;

public class BookmarkStart extends Node {

	BookmarkStart(Document document, Element element) {
		super(document, element);
	}

	public BookmarkStart(Document document, String name) {
		this(document, document.bookmarkNode("bookmarkStart", name));
	}
}
