// Stand-in for the platform's resource: the values of the properties of a definition, kept by the resource manager.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final ResourceDefinition definition;

	private final Map<String, Object> values = new HashMap<String, Object>();

	private ResourceTable resourceTable;

	private boolean modified = true;

	protected Resource(String name, ResourceDefinition definition) {
		this.name = name;
		this.definition = definition;
	}

	public static Resource newInstance(String name, ResourceDefinition definition, Resource parent, IContext context) {
		return new StorageResource(name, definition);
	}

	public String getName() {
		return name;
	}

	public ResourceDefinition getDefinition() {
		return definition;
	}

	public Object getValue(String property) {
		return values.get(property);
	}

	public void setValue(String property, Object value) {
		if (definition.getProperty(property) == null) {
			throw new IllegalArgumentException("No property " + property + " in " + definition.getName());
		}
		modified |= values.put(property, value) != value;
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isPersistent() {
		return resourceTable != null;
	}

	public ResourceTable getResourceTable() {
		return resourceTable;
	}

	public void save(IContext context) {
		resourceTable = VDPManagers.getResourceManager().saveResource(this);
		modified = false;
	}

	public void delete(IContext context) {
		if (isPersistent()) {
			VDPManagers.getResourceManager().deleteResource(this);
			resourceTable = null;
		}
	}
}
