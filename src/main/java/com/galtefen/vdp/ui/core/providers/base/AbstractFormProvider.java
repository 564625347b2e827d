package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.foundation.Component;

/** provides a form screen with its document */
public abstract class AbstractFormProvider extends Component {

	private static final long serialVersionUID = 1L;

	public abstract CtlAbstractForm getForm();

	/** the document back to its stored values */
	public abstract void reset();
}
