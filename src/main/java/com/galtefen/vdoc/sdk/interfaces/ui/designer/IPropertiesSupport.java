package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** an element with properties (a name) the user edits */
public interface IPropertiesSupport {

	String getName();
}
