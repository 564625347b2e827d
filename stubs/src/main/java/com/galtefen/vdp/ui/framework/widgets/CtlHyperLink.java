// Stand-in for the UI framework's hyperlink
package com.galtefen.vdp.ui.framework.widgets;

public class CtlHyperLink extends CtlAbstractAction {

	private static final long serialVersionUID = 1L;

	protected String label;

	protected String url;

	public CtlHyperLink(String name, String label) {
		super(name);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
