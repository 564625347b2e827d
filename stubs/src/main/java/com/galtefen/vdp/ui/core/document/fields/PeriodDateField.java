// Stand-in for the document core's PeriodDateField (its period is shown, a text does not overwrite it)
package com.galtefen.vdp.ui.core.document.fields;

public class PeriodDateField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	public boolean isEditable() {
		return false;
	}
}
