// Stand-in for the document core's MultipleFileField: a SingleFileField keeping its files with those received
package com.galtefen.vdp.ui.core.document.fields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultipleFileField extends SingleFileField {

	private static final long serialVersionUID = 1L;

	protected List<Object> files(List<Object> received) {
		List<Object> files = new ArrayList<Object>();
		if (getValue() instanceof Collection) {
			files.addAll((Collection<?>) getValue());
		}
		files.addAll(received);
		return files;
	}
}
