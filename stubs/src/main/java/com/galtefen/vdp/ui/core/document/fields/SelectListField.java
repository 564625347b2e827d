// Stand-in for the document core's SelectListField (a text box of its values, a list written comma separated; a list of
// other elements, such as linked instances, is only shown)
package com.galtefen.vdp.ui.core.document.fields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SelectListField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		List<String> values = new ArrayList<String>();
		for (String value : text.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values.isEmpty() ? null : values;
	}

	protected String format(Object value) {
		return value instanceof Collection ? ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(", ")) : super.format(value);
	}

	public boolean isEditable() {
		Object current = getValue();
		return super.isEditable() && (!(current instanceof Collection) || ((Collection<?>) current).stream().allMatch(String.class::isInstance));
	}
}
