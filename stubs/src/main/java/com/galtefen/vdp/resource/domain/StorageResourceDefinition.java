// Stand-in for the process engine's StorageResourceDefinition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Entity;

@Entity
public class StorageResourceDefinition extends ResourceDefinition implements IStorageResourceDefinition {

	protected StorageResourceDefinition() {
	}

	public StorageResourceDefinition(Catalog catalog, String name, String label) {
		super(catalog, name, label);
	}
}
