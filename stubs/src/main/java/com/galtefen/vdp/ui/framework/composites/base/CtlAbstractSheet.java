// Stand-in for the UI framework's sheet screen: tabs of sections, one shown
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public abstract class CtlAbstractSheet extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	protected CtlSection currentSection = new CtlSection("section");

	protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	protected CtlText label;

	protected CtlText information;

	public CtlSection getCurrentSection() {
		return currentSection;
	}

	public NamedContainer getButtonsContainer() {
		return buttonsContainer;
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public void setInformation(CtlText information) {
		this.information = information;
	}
}
