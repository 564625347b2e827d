// Stand-in for the SDK's attachment of a library file: its content node and the stored file on disk
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdocportal.components.ud.jdo.beans.UDFile;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.webdrive.jdo.beans.JDOContentNode;
import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.services.WebdriveServiceAccess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PortalAttachment implements IAttachment {

	private final PortalLibraryModule module;

	private final JDOContentNode content;

	private PortalFile portalFile;

	public PortalAttachment(PortalLibraryModule module, ContentNode content) {
		this.module = module;
		this.content = (JDOContentNode) content;
	}

	public void setPortalFile(PortalFile portalFile) {
		this.portalFile = portalFile;
	}

	public String getName() {
		return content != null && content.getFileName() != null ? content.getFileName() : portalFile == null ? null : portalFile.getName();
	}

	public String getShortName() {
		return getName();
	}

	public long getSize() {
		return content == null ? 0 : content.getSize();
	}

	public String getURI() {
		return content == null ? null : "webdrive://content/" + content.getSourceId();
	}

	public void getContent(File file) throws IOException {
		Files.copy(storedFile().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void getContent(OutputStream out) {
		try {
			Files.copy(storedFile().toPath(), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private File storedFile() throws IOException {
		if (content == null || content.getSourceId() == null) {
			throw new IOException("The file " + getName() + " has no content");
		}
		UDFile file = (UDFile) JdoServiceAccess.getObject(module.getPersistenceManager(), content.getSourceId().toString());
		return new File(WebdriveServiceAccess.getBasePath() + File.separator + file.getUDrepository(), file.getDiskName());
	}

	public Object getNativeObject() {
		return content;
	}
}
