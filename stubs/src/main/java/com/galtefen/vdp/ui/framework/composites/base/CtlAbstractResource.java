// Stand-in for the UI framework's screen of a storage resource
package com.galtefen.vdp.ui.framework.composites.base;

public abstract class CtlAbstractResource extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	public abstract boolean form_onSave(boolean checkMandatory);

	public abstract void close();
}
