// Stand-in for the UI framework's table of linked process documents in a site form
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class WorkflowTableInputComponent extends BaseInputComponent {

	private static final long serialVersionUID = 1L;

	public void refreshCoreDocuement(CoreDocument document) {
		refresh();
	}
}
