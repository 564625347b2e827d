// Stand-in for the UI framework's navigation link
package com.galtefen.vdp.ui.framework.widgets;

public class CtlNavigationHyperLink extends CtlHyperLink {

	private static final long serialVersionUID = 1L;

	public CtlNavigationHyperLink(String name, CtlText text) {
		super(name, text.getText());
	}
}
