// Stand-in for the platform's resource definition: the properties a resource of a catalog holds.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Catalog catalog;

	private final List<Property> properties = new ArrayList<Property>();

	public ResourceDefinition(String name, Catalog catalog) {
		this.name = name;
		this.catalog = catalog;
	}

	public String getName() {
		return name;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	/**
	 * @return the properties but the system ones
	 */
	public List<Property> getProperties() {
		List<Property> result = new ArrayList<Property>();
		for (Property property : properties) {
			if (!property.isSystem()) {
				result.add(property);
			}
		}
		return result;
	}

	public List<Property> getAllProperties() {
		return properties;
	}

	public Property getProperty(String name) {
		for (Property property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}
}
