// Stand-in for the platform's resource stored in the table of its definition.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public class StorageResource extends Resource {

	private static final long serialVersionUID = 1L;

	protected StorageResource(String name, ResourceDefinition definition) {
		super(name, definition);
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
