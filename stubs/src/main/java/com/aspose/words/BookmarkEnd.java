// Stand-in for Aspose Words' BookmarkEnd (w:bookmarkEnd)
package com.aspose.words;

public class BookmarkEnd extends Node {

	public BookmarkEnd(Document document, String name) {
		super(document, document.bookmarkNode("bookmarkEnd", name));
	}
}
