// Stand-in for the document core's CheckBoxField (a text box of its value, true or false)
package com.galtefen.vdp.ui.core.document.fields;

public class CheckBoxField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		if (!text.trim().isEmpty() && !"true".equals(text.trim()) && !"false".equals(text.trim())) {
			throw new IllegalArgumentException(text);
		}
		return text.trim().isEmpty() ? null : Boolean.valueOf(text.trim());
	}
}
