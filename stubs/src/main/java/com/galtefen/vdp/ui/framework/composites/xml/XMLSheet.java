// Stand-in for the UI framework's sheet screen read from its XML definition
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;

public abstract class XMLSheet extends CtlAbstractSheet {

	private static final long serialVersionUID = 1L;
}
