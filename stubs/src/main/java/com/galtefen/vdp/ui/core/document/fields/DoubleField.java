// Stand-in for the document core's DoubleField (a text box of its value, a double)
package com.galtefen.vdp.ui.core.document.fields;

public class DoubleField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		return text.trim().isEmpty() ? null : Double.valueOf(text.trim());
	}
}
