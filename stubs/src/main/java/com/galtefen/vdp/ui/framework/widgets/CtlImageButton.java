// Stand-in for the UI framework's image button (written with its name)
package com.galtefen.vdp.ui.framework.widgets;

public class CtlImageButton extends CtlButton {

	private static final long serialVersionUID = 1L;

	public CtlImageButton(String name, String image) {
		super(name, null);
	}
}
