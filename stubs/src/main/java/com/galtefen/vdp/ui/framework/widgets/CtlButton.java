// Stand-in for the UI framework's button
package com.galtefen.vdp.ui.framework.widgets;

public class CtlButton extends CtlAbstractAction {

	private static final long serialVersionUID = 1L;

	protected CtlText text;

	protected int style;

	protected String mode;

	protected String url;

	protected String target;

	public CtlButton(String name, CtlText text) {
		super(name);
		this.text = text;
	}

	public String getLabel() {
		return text == null ? name : text.getText();
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
