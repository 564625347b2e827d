/*
 * A control initialized for a field from its XML definition element, optionally with editable and
 * mandatory forced. It validates its input, with or without the mandatory check, refreshes its
 * display and exposes the ChangeListener for its field.
 */
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;

import org.w3c.dom.Element;

/** a widget showing and editing a field */
public interface IFieldControl {

	void init(IAbstractField field, Element definition);

	void init(IAbstractField field, Element definition, boolean editable, boolean mandatory);

	ICoreField getField();

	String getUserId();

	boolean validate(boolean checkMandatory);

	void updateControl();

	ChangeListener getFieldChangeListener();
}
