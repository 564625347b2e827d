/*
 * A labelled localization whose parents form a chain upward.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILocalization {

	ILocalization getParent();

	String getLabel();
}
