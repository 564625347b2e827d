package com.galtefen.vdoc.sdk.ui.designer.impl;

/** an element the user can copy to the clipboard */
public interface ICopySupport {

	void copy();
}
