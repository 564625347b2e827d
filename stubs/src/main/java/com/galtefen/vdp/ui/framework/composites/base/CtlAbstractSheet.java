// Stand-in for the UI framework's sheet: a screen of sections, one of them current
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import java.io.Serializable;

public abstract class CtlAbstractSheet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CtlSection currentSection = new CtlSection();

	public CtlSection getCurrentSection() {
		return currentSection;
	}
}
