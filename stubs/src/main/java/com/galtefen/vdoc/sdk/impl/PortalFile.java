// Stand-in for the SDK's library file: a document node of the webdrive JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICategory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.webdrive.jdo.beans.JDOCategoryNode;
import com.galtefen.webdrive.jdo.beans.JDODocumentDefinition;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;
import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;
import com.galtefen.webdrive.services.WebdriveServiceAccess;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class PortalFile implements IFile {

	private final PortalLibraryModule module;

	private final JDODocumentNode node;

	public PortalFile(PortalLibraryModule module, DocumentNode node) {
		this.module = module;
		this.node = (JDODocumentNode) node;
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
		node.setName(name);
	}

	public String getDescription() {
		return node.getDescription();
	}

	public void setDescription(String description) {
		node.setDescription(description);
	}

	public String getLanguage() {
		return node.getLanguage();
	}

	public void setLanguage(String language) {
		node.setLanguage(language);
	}

	public Object getNativeObject() {
		return node;
	}

	public IModule getModule() {
		return module;
	}

	public IResourceDefinition getDefinition() {
		return node.getDefinition() == null ? null : new PortalResourceDefinition(module, node.getDefinition());
	}

	public void setDefinition(IResourceDefinition definition) {
		node.setDefinition(definition == null ? null : (JDODocumentDefinition) ((PortalResourceDefinition) definition).getNativeObject());
	}

	public IResourceHistory getHistory() {
		return new PortalResourceHistory(node);
	}

	public Object getValue(String name) {
		return node.getValues().get(name);
	}

	public void setValue(String name, Object value) {
		if (value instanceof ContentNode) {
			return; // the file's content, attached to it already
		}
		node.getValues().put(name, value == null ? null : String.valueOf(value));
	}

	/** stores the changes, in the module's transaction when one is open */
	public void save() {
		module.beginTransaction(this);
		module.commitTransaction(this);
	}

	public void save(IContext context) {
		save();
	}

	public IUser getCreatedBy() {
		return node.getCreatedBy() == null ? null : node.getCreatedBy().getEjbUser();
	}

	public void setCreatedBy(IUser user) {
		node.setCreatedBy((User) user.getNativeObject());
	}

	public IUser getModifiedBy() {
		return node.getModifiedBy() == null ? null : node.getModifiedBy().getEjbUser();
	}

	public void setModifiedBy(IUser user) {
		node.setModifiedBy(user == null ? null : (User) user.getNativeObject());
	}

	public Date getCreatedDate() {
		return node.getCreated();
	}

	public void setCreatedDate(Date date) {
		node.setCreated(date);
	}

	public Date getModifiedDate() {
		return node.getModified();
	}

	public void setModifiedDate(Date date) {
		node.setModified(date);
	}

	public IUser checkedOutBy() {
		return node.getLock() == null ? null : ((User) node.getLock().getOwner()).getEjbUser();
	}

	public ILibrary getLibrary() {
		return new PortalLibrary(module, node.getDataStore());
	}

	public IFolder getParentFolder() {
		return node.getParent() instanceof FolderNode ? new PortalFolder(module, (FolderNode) node.getParent()) : null;
	}

	public Collection getCategories() {
		Collection categories = new ArrayList();
		node.getCategories().forEach(category -> categories.add(new PortalCategory(module, category)));
		return categories;
	}

	public void addCategory(ICategory category) {
		if (!node.getCategories().contains(category.getNativeObject())) {
			node.getCategories().add((JDOCategoryNode) category.getNativeObject());
		}
	}

	public void addCategories(Collection categories) {
		for (Object category : categories) {
			addCategory((ICategory) category);
		}
	}

	public void delete(IContext context) throws LibraryModuleException {
		module.delete(context, this);
	}

	public String getProtocolURI(boolean includeLabel) {
		return "webdrive://file/" + getId();
	}

	/** the file deleted for good: out of its folder and out of the store */
	public void deleteFromTrash() throws LibraryModuleException {
		WebdriveServiceAccess.removeDeletedNode(module.getPersistenceManager(), node);
	}
}
