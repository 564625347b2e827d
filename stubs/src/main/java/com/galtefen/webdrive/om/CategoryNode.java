// Stand-in for the webdrive object model: a category of a library, tree of categories
package com.galtefen.webdrive.om;

import java.util.Iterator;

public interface CategoryNode extends Node {

	void addNode(Node node);

	/** @return the child nodes of the class */
	Iterator getNodes(Class nodeClass);
}
