// Stand-in for Aspose Words' BookmarkCollection: the bookmarks of a document, in their order
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class BookmarkCollection implements Iterable<Bookmark> {

	private final List<Bookmark> bookmarks = new ArrayList<>();

	BookmarkCollection(Document document) {
		for (Element start : document.elements("bookmarkStart")) {
			// Names starting with an underscore are skipped, unlike Aspose, which also lists these
			// hidden bookmarks.
			if (!start.getAttributeNS(Document.W, "name").startsWith("_")) {
				bookmarks.add(new Bookmark(document, start));
			}
		}
	}

	public Iterator<Bookmark> iterator() {
		return bookmarks.iterator();
	}

	public Bookmark get(String name) {
		return bookmarks.stream().filter(bookmark -> bookmark.getName().equals(name)).findFirst().orElse(null);
	}
}
