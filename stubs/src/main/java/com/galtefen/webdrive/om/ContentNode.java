// Stand-in for the webdrive object model: the content of a file: the stored file it comes from
package com.galtefen.webdrive.om;

public interface ContentNode {

	/** @return the id of the stored file */
	Object getSourceId();

	void setFileName(String fileName);

	void setContent(ContentVisitor visitor);
}
