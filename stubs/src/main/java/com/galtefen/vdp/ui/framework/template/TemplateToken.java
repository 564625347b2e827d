// Stand-in for the UI framework's template token: a written piece of HTML
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

public class TemplateToken implements IWritable {

	private final String html;

	public TemplateToken(String html) {
		this.html = html;
	}

	public String toHtml() {
		return html;
	}
}
