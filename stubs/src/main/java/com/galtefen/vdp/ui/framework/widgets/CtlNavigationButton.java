// Stand-in for the UI framework's navigation button
package com.galtefen.vdp.ui.framework.widgets;

public class CtlNavigationButton extends CtlButton {

	private static final long serialVersionUID = 1L;

	public CtlNavigationButton(String name, CtlText text) {
		super(name, text);
	}
}
