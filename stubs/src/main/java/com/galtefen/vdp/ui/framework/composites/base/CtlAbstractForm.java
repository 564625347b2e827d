// Stand-in for the UI framework's form screen: one section and its buttons
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public abstract class CtlAbstractForm extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	protected final CtlSection section = new CtlSection("section");

	protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	protected CtlText label;

	protected CtlText information;

	public NamedContainer getSectionButtonsContainer() {
		return section.getButtonsContainer();
	}

	public NamedContainer getButtonsContainer() {
		return buttonsContainer;
	}

	public CtlSection.Entry getEntryByName(String name) {
		return section.getEntryByNameRecursively(name);
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public void setInformation(CtlText information) {
		this.information = information;
	}

	public abstract boolean onSave();
}
