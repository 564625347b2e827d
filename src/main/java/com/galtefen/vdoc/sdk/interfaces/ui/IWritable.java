package com.galtefen.vdoc.sdk.interfaces.ui;

/** a piece of a screen that writes itself as HTML */
public interface IWritable {

	String toHtml();
}
