// Stand-in for the UI framework's footer of a screen: its message
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

public class CtlFooter extends Widget {

	private static final long serialVersionUID = 1L;

	protected String message;

	protected boolean hideEmptyMessage = true;

	/** the message is already HTML */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setHideEmptyMessage(boolean hideEmptyMessage) {
		this.hideEmptyMessage = hideEmptyMessage;
	}

	public IWritable render() throws RenderException {
		if (message == null && hideEmptyMessage) {
			return new TemplateToken("");
		}
		return new TemplateToken("<div class=\"footer\">" + (message == null ? "" : message) + "</div>");
	}
}
