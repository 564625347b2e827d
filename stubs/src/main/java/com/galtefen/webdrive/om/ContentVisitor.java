// Stand-in for the webdrive object model: what a content node reads its stored file from
package com.galtefen.webdrive.om;

public interface ContentVisitor {

	/** @return the id of the stored file */
	Object getSourceId();

	String getFileName();

	long getSize();
}
