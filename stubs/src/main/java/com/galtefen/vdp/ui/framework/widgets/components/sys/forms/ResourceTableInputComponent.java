// Stand-in for the UI framework's table field of a resource: the rows (resources) a table property holds
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.providers.IViewProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResourceTableInputComponent implements IViewProvider {

	private final IResource resource;

	private final IProperty property;

	public ResourceTableInputComponent(IResource resource, IProperty property) {
		this.resource = resource;
		this.property = property;
	}

	public IProperty getProperty() {
		return property;
	}

	public List<IResource> getResources() {
		List<IResource> rows = new ArrayList<IResource>();
		Object value = resource.getValue(property.getName());
		if (value instanceof Collection) {
			for (Object row : (Collection<?>) value) {
				rows.add((IResource) row);
			}
		}
		return rows;
	}
}
