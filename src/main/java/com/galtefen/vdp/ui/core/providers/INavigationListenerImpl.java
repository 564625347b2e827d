package com.galtefen.vdp.ui.core.providers;

/** a screen of the navigation that listens to its messages */
public interface INavigationListenerImpl {
}
