package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

/** a screen of the navigation that listens to its messages */
public interface INavigationListenerImpl {

	NavigateContext getContext();
}
