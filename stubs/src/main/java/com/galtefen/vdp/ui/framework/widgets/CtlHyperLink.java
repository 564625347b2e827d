// Stand-in for the UI framework's hyperlink
package com.galtefen.vdp.ui.framework.widgets;

public class CtlHyperLink extends CtlAbstractAction {

	private static final long serialVersionUID = 1L;

	protected String label;

	protected String url;

	protected String title;

	public CtlHyperLink(String name, String label) {
		super(name);
		this.label = label;
	}

	public CtlHyperLink(String name, CtlText text) {
		this(name, text.getText());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
