// Stand-in for the UI framework's navigation composite: a screen with its context, footer and formula context
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.widgets.CtlFooter;
import com.galtefen.vdp.ui.framework.widgets.CtlMobileContainer;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;

public abstract class CtlAbstractNavigation extends Widget implements IScreen, INavigationListenerImpl {

	private static final long serialVersionUID = 1L;

	protected NavigateContext context = new NavigateContext();

	protected final CtlFooter ctlFooter = new CtlFooter();

	protected CtlMobileContainer mobileContainer;

	public boolean open(NavigateContext context) {
		this.context = context;
		return true;
	}

	public NavigateContext getContext() {
		return context;
	}

	public void setFormulaContext(ResourceFormulaContext formulaContext) {
		getNavigator().setFormulaContext(formulaContext);
	}

	public CtlMobileContainer getMobileContainer() {
		if (mobileContainer == null) {
			mobileContainer = new CtlMobileContainer();
		}
		return mobileContainer;
	}

	/** the screen shown once this one is closed */
	public IScreen afterExit() {
		return getNavigator().getCurrentScreen();
	}
}
