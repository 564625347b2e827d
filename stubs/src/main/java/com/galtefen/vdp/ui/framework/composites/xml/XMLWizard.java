// Stand-in for the UI framework's wizard screen read from its XML definition
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;

public abstract class XMLWizard extends CtlAbstractWizard {

	private static final long serialVersionUID = 1L;
}
