// Stand-in for the UI framework's page of a sheet: the section a tab shows
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.widgets.CtlSection;

public class CtlAbstractSheetPage extends CtlSection {

	private static final long serialVersionUID = 1L;

	public CtlAbstractSheetPage(String name, String label) {
		super("page");
		setName(name);
		setLabel(label);
	}
}
