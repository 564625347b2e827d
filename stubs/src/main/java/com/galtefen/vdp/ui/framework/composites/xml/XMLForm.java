// Stand-in for the UI framework's form screen read from its XML definition
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;

public abstract class XMLForm extends CtlAbstractForm {

	private static final long serialVersionUID = 1L;
}
