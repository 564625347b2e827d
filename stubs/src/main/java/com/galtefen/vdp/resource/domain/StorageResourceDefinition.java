// Stand-in for the process engine's StorageResourceDefinition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Entity;

@Entity
public class StorageResourceDefinition extends ResourceDefinition implements IStorageResourceDefinition, ITableCreation {

	protected StorageResourceDefinition() {
	}

	public StorageResourceDefinition(Catalog catalog, String name, String label) {
		super(catalog, name, label);
	}

	public String getSecurityTableName() {
		return SecurityHelper.STORAGE_SECURITY_TABLE_PREFIX + getKey();
	}
}
