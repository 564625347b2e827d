// Stand-in for the document core's table of linked process documents
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.core.document.CoreDocument;

public class TreatmentTableField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	/** a line's document closed: the table shows its values again */
	public void refreshCoreDocuement(CoreDocument document) {
		updateControl();
	}
}
