// Stand-in for the SDK's library category: a category node of the webdrive JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ICategory;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.webdrive.om.CategoryNode;
import com.triactive.jdo.store.OID;

public class PortalCategory implements ICategory {

	private final CategoryNode node;

	public PortalCategory(PortalLibraryModule module, CategoryNode node) {
		this.node = node;
	}

	public IStorageKey getId() {
		return new LongStorageKey(((OID) node.getId()).longValue());
	}

	/** the id is read from the node once it is stored */
	public void setId(Object nativeObject) {
	}

	public String getName() {
		return node.getName();
	}

	public Object getNativeObject() {
		return node;
	}

	public String getProtocolURI(boolean includeLabel) {
		return "webdrive://category/" + getId();
	}
}
