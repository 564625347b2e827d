// Stand-in for the UI framework's HTML code component of a form
package com.galtefen.vdp.ui.framework.widgets.components.sys.html;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

public class HtmlCodeComponent extends Widget {

	private static final long serialVersionUID = 1L;

	protected String content;

	public void setContent(String content) {
		this.content = content;
	}

	public IWritable render() throws RenderException {
		return new TemplateToken(content == null ? "" : content);
	}
}
