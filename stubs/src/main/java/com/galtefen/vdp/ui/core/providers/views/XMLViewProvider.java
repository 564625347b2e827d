// Stand-in for the provider of a view declared in XML: the resources of a definition, newest last
package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.IViewProvider;

import java.util.Date;
import java.util.List;

public class XMLViewProvider implements IViewProvider {

	private final ViewDefinition viewDefinition;

	private final ResourceDefinition viewObject;

	public XMLViewProvider(String viewName, ResourceDefinition viewObject) {
		this.viewDefinition = new ViewDefinition(viewName);
		this.viewObject = viewObject;
	}

	public ViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	/** the definition whose resources the view lists */
	public ResourceDefinition getViewObject() {
		return viewObject;
	}

	public List<Resource> getResources() {
		return VDPManagers.getWorkflowManager().getResources(viewObject, new Date(0), 0, Integer.MAX_VALUE);
	}

	public static class ViewDefinition {

		private final String name;

		ViewDefinition(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
