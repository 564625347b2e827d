// Stand-in for the UI framework's named container: widgets found by name
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;

public class NamedContainer extends Container {

	private static final long serialVersionUID = 1L;

	public NamedContainer(FreeLayout layout) {
		super(layout);
	}

	public INamedWidget get(String name) {
		for (IWidget widget : widgets) {
			if (widget instanceof INamedWidget && name != null && name.equals(((INamedWidget) widget).getName())) {
				return (INamedWidget) widget;
			}
		}
		return null;
	}

	public void addAll(NamedContainer container) {
		widgets.addAll(container.getWidgets());
	}
}
