/*
 * A Component that subclasses extend to supply the CtlAbstractWizard that a wizard screen shows.
 */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.foundation.Component;

/** provides a wizard screen with its document */
public abstract class AbstractWizardProvider extends Component {

	private static final long serialVersionUID = 1L;

	public abstract CtlAbstractWizard getWizard();
}
