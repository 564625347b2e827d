// Stand-in for the webdrive object model: the definition (properties) of the files of a library
package com.galtefen.webdrive.om;

public interface DocumentDefinition {

	Object getId();

	String getName();

	void setName(String name);

	void setDisplayName(String displayName);
}
