// Stand-in for the UI framework's raw HTML widget
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

public class CtlHtml extends Widget {

	private static final long serialVersionUID = 1L;

	private final String content;

	public CtlHtml(String content) {
		this.content = content;
	}

	public IWritable render() throws RenderException {
		return new TemplateToken(content);
	}
}
