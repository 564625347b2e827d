// Stand-in for the SDK's library: a data store of the webdrive JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.webdrive.jdo.beans.JDOCategoryNode;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.om.DataStore;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collection;

public class PortalLibrary implements ILibrary {

	private final PortalLibraryModule module;

	private final DataStore dataStore;

	public PortalLibrary(PortalLibraryModule module, DataStore dataStore) {
		this.module = module;
		this.dataStore = dataStore;
	}

	public IStorageKey getId() {
		return new LongStorageKey(((OID) dataStore.getId()).longValue());
	}

	/** the id is read from the data store once it is stored */
	public void setId(Object nativeObject) {
	}

	public String getName() {
		return dataStore.getName();
	}

	public Object getNativeObject() {
		return dataStore;
	}

	public String getPhysicalPath() {
		return "library-" + getId();
	}

	public Collection getCategories() {
		Collection categories = new ArrayList();
		((JDODataStore) dataStore).getNodes().stream().filter(node -> node instanceof JDOCategoryNode && node.getParent() == null)
				.forEach(node -> categories.add(new PortalCategory(module, (JDOCategoryNode) node)));
		return categories;
	}

	public String getProtocolURI(boolean includeLabel) {
		return "webdrive://library/" + getId();
	}
}
