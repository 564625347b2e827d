// Stand-in for the UI framework's wizard screen: pages shown one after the other
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayList;
import java.util.List;

public abstract class CtlAbstractWizard extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	public static class Page extends CtlSection {

		private static final long serialVersionUID = 1L;

		protected CtlText information;

		public Page() {
			super("page");
		}

		public void setInformation(CtlText information) {
			this.information = information;
		}
	}

	protected final List<Page> pages = new ArrayList<Page>();

	protected int current = 0;

	protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	protected CtlText label;

	public Page getCurrentPage() {
		if (pages.isEmpty()) {
			pages.add(new Page());
		}
		return pages.get(current);
	}

	public CtlSection getCurrentSection() {
		return getCurrentPage();
	}

	public NamedContainer getButtonsContainer() {
		return buttonsContainer;
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public void goNext() {
		if (current < pages.size() - 1) {
			current++;
		}
	}
}
