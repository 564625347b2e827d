// Stand-in for the UI framework's SelectorInputComponent
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class SelectorInputComponent extends BaseInputComponent {

	private static final long serialVersionUID = 1L;

	protected final java.util.Map<String, String> parameters = new java.util.HashMap<String, String>();

	public String getParameterString(String name) {
		return parameters.get(name);
	}
}
