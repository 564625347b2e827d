/*
 * A labelled organization with its parent and the object behind it.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IOrganization {

	IOrganization getParent();

	Object getNativeObject();

	String getLabel();
}
