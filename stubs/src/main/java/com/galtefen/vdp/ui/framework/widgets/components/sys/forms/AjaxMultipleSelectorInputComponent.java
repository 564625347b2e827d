// Stand-in for the UI framework's AjaxMultipleSelectorInputComponent
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class AjaxMultipleSelectorInputComponent extends SelectorInputComponent {

	private static final long serialVersionUID = 1L;
}
