// Stand-in for the SDK's library folder: a folder node of the webdrive JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.webdrive.jdo.beans.JDOFolderNode;
import com.galtefen.webdrive.jdo.beans.JDONode;
import com.galtefen.webdrive.om.FolderNode;
import com.galtefen.webdrive.om.Node;
import com.triactive.jdo.store.OID;

public class PortalFolder implements IFolder {

	private final PortalLibraryModule module;

	private final FolderNode node;

	public PortalFolder(PortalLibraryModule module, FolderNode node) {
		this.module = module;
		this.node = node;
	}

	public IStorageKey getId() {
		return new LongStorageKey(((OID) node.getId()).longValue());
	}

	/** the node is stored now (and so given its id), also inside a longer transaction */
	public void setId(Object nativeObject) {
		module.getPersistenceManager().makePersistent(nativeObject);
	}

	public String getName() {
		return node.getName();
	}

	public void setName(String name) {
		((JDONode) node).setName(name);
	}

	public void setCreatedBy(IUser user) {
		((JDONode) node).setCreatedBy((User) user.getNativeObject());
	}

	public void setModifiedBy(IUser user) {
		node.setModifiedBy((User) user.getNativeObject());
	}

	public Object getNativeObject() {
		return node;
	}

	public ILibrary getLibrary() {
		return new PortalLibrary(module, node.getDataStore());
	}

	public IFolder getParentFolder() {
		return node.getParent() instanceof FolderNode ? new PortalFolder(module, (FolderNode) node.getParent()) : null;
	}

	public void setDescription(String description) {
		((JDOFolderNode) node).setDescription(description);
	}

	public void addFile(IFile file) {
		node.addNode((Node) file.getNativeObject());
	}

	public String getProtocolURI(boolean includeLabel) {
		return "webdrive://folder/" + getId();
	}

	public void save(IContext context) throws LibraryModuleException {
		setModifiedBy(context.getUser());
	}
}
