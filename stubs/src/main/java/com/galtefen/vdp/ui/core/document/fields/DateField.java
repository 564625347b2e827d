// Stand-in for the document core's DateField (a text box of its value, a date written yyyy-MM-dd)
package com.galtefen.vdp.ui.core.document.fields;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		return text.trim().isEmpty() ? null : Date.from(LocalDate.parse(text.trim()).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	protected String format(Object value) {
		return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : super.format(value);
	}
}
