package com.galtefen.vdoc.sdk.interfaces.ui;

/** a field of a document screen */
public interface IAbstractField {

	String getName();

	Object getValue();
}
