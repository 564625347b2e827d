package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** an element the user can select */
public interface ISelectionSupport {

	String getId();
}
