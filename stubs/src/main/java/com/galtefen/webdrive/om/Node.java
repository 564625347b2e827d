// Stand-in for the webdrive object model: a node of a library (folder, file or category), kept in the JDO store
package com.galtefen.webdrive.om;

import com.galtefen.directory.jdo.beans.User;

public interface Node {

	Object getId();

	String getName();

	boolean isDeleted();

	Node getParent();

	DataStore getDataStore();

	void setModifiedBy(User user);
}
