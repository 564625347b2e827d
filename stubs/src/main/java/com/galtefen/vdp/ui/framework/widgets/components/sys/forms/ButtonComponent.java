// Stand-in for the UI framework's button component of a form (save, save and close, reset, or a script)
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

public class ButtonComponent extends Widget {

	private static final long serialVersionUID = 1L;

	protected CtlButton button;

	protected String type;

	public CtlButton getButton() {
		return button;
	}

	public String getType() {
		return type;
	}
}
