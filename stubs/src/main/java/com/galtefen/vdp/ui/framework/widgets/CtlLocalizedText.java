// Stand-in for the UI framework's localized text: the message of a key
package com.galtefen.vdp.ui.framework.widgets;

public class CtlLocalizedText extends CtlText {

	private static final long serialVersionUID = 1L;

	public CtlLocalizedText(String key) {
		super(key);
	}

	public String getText() {
		return getStaticString(text);
	}
}
