// Stand-in for the webdrive object model: a folder of a library
package com.galtefen.webdrive.om;

public interface FolderNode extends Node {

	/** adds a folder or a file to the folder */
	void addNode(Node node);
}
