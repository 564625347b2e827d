// Stand-in for the UI framework's label of a mandatory field
package com.galtefen.vdp.ui.framework.widgets;

public class CtlMandatoryText extends CtlLocalizedText {

	private static final long serialVersionUID = 1L;

	public CtlMandatoryText(String key) {
		super(key);
	}

	public String getText() {
		return super.getText() + " *";
	}
}
