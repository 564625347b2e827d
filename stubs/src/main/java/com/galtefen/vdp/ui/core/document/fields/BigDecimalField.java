// Stand-in for the document core's BigDecimalField (a text box of its value, a big decimal)
package com.galtefen.vdp.ui.core.document.fields;

import java.math.BigDecimal;

public class BigDecimalField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		return text.trim().isEmpty() ? null : new BigDecimal(text.trim());
	}
}
