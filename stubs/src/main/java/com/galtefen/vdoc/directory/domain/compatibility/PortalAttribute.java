// Stand-in for the platform's legacy attribute: a property of an object's extended attributes.
package com.galtefen.vdoc.directory.domain.compatibility;

import com.galtefen.vdoc.sdk.interfaces.IAttribute;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.StorageResource;

public class PortalAttribute implements IAttribute {

	private final StorageResource resource;

	private final Property property;

	public PortalAttribute(StorageResource resource, Property property) {
		this.resource = resource;
		this.property = property;
	}

	public String getName() {
		return property.getName();
	}

	public Object getValue() {
		return resource.getValue(property.getName());
	}
}
