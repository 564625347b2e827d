// Stand-in for the UI framework's collapsible sub-section
package com.galtefen.vdp.ui.framework.widgets;

public class CtlSubSection extends CtlSection {

	private static final long serialVersionUID = 1L;

	protected boolean collapse;

	public CtlSubSection(String cssClass) {
		super(cssClass);
	}

	public void setCollapse(boolean collapse) {
		this.collapse = collapse;
	}
}
