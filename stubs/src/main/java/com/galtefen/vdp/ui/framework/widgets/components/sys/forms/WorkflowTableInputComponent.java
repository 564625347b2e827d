// Stand-in for the UI framework's table field of a process document: the rows of a table property, shown through a named view
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class WorkflowTableInputComponent extends ResourceTableInputComponent {

	private final String viewName;

	public WorkflowTableInputComponent(IResource resource, IProperty property, String viewName) {
		super(resource, property);
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	/** the rows are read from the resource each time they are asked: nothing kept to refresh from the document */
	public void refreshCoreDocuement(CoreDocument document) {
	}
}
