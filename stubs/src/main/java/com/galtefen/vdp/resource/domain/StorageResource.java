// Stand-in for the process engine's storage resource: a resource of a storage catalog, outside any workflow
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import javax.persistence.Entity;

@Entity
public class StorageResource extends Resource implements IStorageResource {

	protected StorageResource() {
	}

	public StorageResource(ResourceDefinition definition, String name, String creator) {
		super(definition, name, creator);
	}

	/**
	 * Sets a value, system properties included, as the user given.
	 */
	public void setValueInternally(String property, Object value, IUser user) {
		if (getDefinition().getProperty(property) != null) {
			setValue(property, value);
		}
	}
}
