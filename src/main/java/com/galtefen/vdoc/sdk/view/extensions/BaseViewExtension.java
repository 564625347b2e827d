/*
 * Base for view extensions. The view is injected with setView, and init and onPrepareItem are
 * hooks a subclass overrides; here they do nothing. ViewItem pairs a row of the view's model with
 * a resource id and looks the resource up only when getResource is called.
 */
package com.galtefen.vdoc.sdk.view.extensions;

import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

/**
 * Base of the extensions of a view: init() when the view loads, onPrepareItem for each row.
 */
public abstract class BaseViewExtension {

	/**
	 * Must be set before getModel is called, which otherwise throws a NullPointerException.
	 */
	private CtlAbstractView view;

	public void setView(CtlAbstractView view) {
		this.view = view;
	}

	public CtlAbstractView getView() {
		return view;
	}

	public CtlAbstractView.Model getModel() {
		return view.getModel();
	}

	public IPortalModule getPortalModule() {
		return ModulesFactory.getPortalModule();
	}

	public void init() {
	}

	public void onPrepareItem(ViewItem viewItem) {
	}

	/**
	 * A row of the view: its values and the resource it shows.
	 */
	public static class ViewItem {

		private final String resourceId;

		private final CtlAbstractView.Item viewModelItem;

		public ViewItem(String resourceId, CtlAbstractView.Item viewModelItem) {
			this.resourceId = resourceId;
			this.viewModelItem = viewModelItem;
		}

		public CtlAbstractView.Item getViewModelItem() {
			return viewModelItem;
		}

		public IResource getResource() throws WorkflowModuleException {
			// The resource is looked up through the workflow manager on every call, with no
			// caching. A missing resource raises WorkflowModuleException instead of returning
			// null.
			Object resource = VDPManagers.getWorkflowManager().getElement("resource", resourceId);
			if (resource == null) {
				throw new WorkflowModuleException("No resource " + resourceId);
			}
			return (IResource) resource;
		}
	}
}
