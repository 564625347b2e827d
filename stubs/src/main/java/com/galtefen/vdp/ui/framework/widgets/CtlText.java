// Stand-in for the UI framework's text widget
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

public class CtlText extends Widget {

	private static final long serialVersionUID = 1L;

	protected String text;

	public CtlText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public IWritable render() throws RenderException {
		return new TemplateToken(html(getText()));
	}
}
