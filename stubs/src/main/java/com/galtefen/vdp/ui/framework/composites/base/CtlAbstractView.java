// Stand-in for the UI framework's view screen (a list of resources)
package com.galtefen.vdp.ui.framework.composites.base;

public abstract class CtlAbstractView extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;
}
