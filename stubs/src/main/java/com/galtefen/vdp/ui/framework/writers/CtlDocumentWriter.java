// Stand-in for the UI framework's writer of a whole document page: header, document, footer
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;

public class CtlDocumentWriter extends TemplateWriter {

	public void setHeader(IWritable header) {
		put("page-header", header);
	}

	public void setInner(IWritable inner) {
		put("document", inner);
	}

	public void setFooter(IWritable footer) {
		put("page-footer", footer);
	}

	public String toHtml() {
		return part("page-header") + part("document") + part("page-footer");
	}
}
