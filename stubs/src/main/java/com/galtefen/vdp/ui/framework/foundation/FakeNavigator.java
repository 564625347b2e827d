// Stand-in for the UI framework's FakeNavigator: a navigator for work done outside a screen, in a given format
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.localization.interfaces.IFormatService;

public class FakeNavigator extends RootNavigator {

	private static final long serialVersionUID = 1L;

	public FakeNavigator(IFormatService formatService) {
		this.userFormat = formatService;
	}
}
