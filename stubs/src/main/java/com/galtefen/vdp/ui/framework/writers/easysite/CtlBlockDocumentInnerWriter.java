// Stand-in for the UI framework's writer of a document screen in a site page
package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdp.ui.framework.writers.CtlDocumentInnerWriter;

public class CtlBlockDocumentInnerWriter extends CtlDocumentInnerWriter {

	public void addButtonArea(String attribute, String value) {
		if ("style".equals(attribute) && value.contains("display:none")) {
			parts.remove("buttons");
		}
	}
}
