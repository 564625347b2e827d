// Stand-in for the UI framework's AjaxSingleSelectorInputComponent
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class AjaxSingleSelectorInputComponent extends SelectorInputComponent {

	private static final long serialVersionUID = 1L;
}
