/*
 * A field known by its name whose value is read and replaced.
 */
package com.galtefen.vdp.ui.framework.document.fields;

public interface IAbstractField {

	String getName();

	Object getValue();

	void setValue(Object value);
}
