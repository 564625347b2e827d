// Stand-in for the document core's SingleFileField (its files are shown, a text does not overwrite them)
package com.galtefen.vdp.ui.core.document.fields;

public class SingleFileField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	public boolean isEditable() {
		return false;
	}
}
