// Stand-in for the webdrive object model: a library: its root folder, categories and document definitions
package com.galtefen.webdrive.om;

import java.util.Iterator;

public interface DataStore {

	Object getId();

	String getName();

	FolderNode getRootFolder();

	void addCategory(CategoryNode category);

	void addDocumentDefinition(DocumentDefinition documentDefinition);

	Iterator getDocumentDefinitions();
}
