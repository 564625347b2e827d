// Stand-in for the webdrive content visitor of a stored file
package com.galtefen.webdrive.visitors;

import com.galtefen.vdocportal.components.ud.jdo.beans.UDFile;
import com.galtefen.webdrive.om.ContentVisitor;

public class UDFileVisitor implements ContentVisitor {

	private final UDFile file;

	public UDFileVisitor(UDFile file) {
		this.file = file;
	}

	public Object getSourceId() {
		return file.getId();
	}

	public String getFileName() {
		return file.getFileName();
	}

	public long getSize() {
		return file.getFileSize();
	}
}
