// Stand-in for the SDK's definition of library files: a document definition of the webdrive JDO store (no properties kept)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.webdrive.om.DocumentDefinition;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collection;

public class PortalResourceDefinition implements IResourceDefinition {

	private final PortalLibraryModule module;

	private final DocumentDefinition definition;

	public PortalResourceDefinition(PortalLibraryModule module, DocumentDefinition definition) {
		this.module = module;
		this.definition = definition;
	}

	public IStorageKey getId() {
		return new LongStorageKey(((OID) definition.getId()).longValue());
	}

	public String getName() {
		return definition.getName();
	}

	public IModule getModule() {
		return module;
	}

	public <T extends IProperty> Collection<T> getProperties() {
		return new ArrayList<>();
	}

	public IProperty getProperty(String name) {
		return null;
	}

	public Object getNativeObject() {
		return definition;
	}

	public String getProtocolURI(boolean includeLabel) {
		return "webdrive://definition/" + getId();
	}
}
