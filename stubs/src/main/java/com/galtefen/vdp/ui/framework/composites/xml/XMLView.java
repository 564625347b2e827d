// Stand-in for the UI framework's view screen declared in XML
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

public class XMLView extends CtlAbstractView {

	private static final long serialVersionUID = 1L;
}
