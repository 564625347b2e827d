// Stand-in for the UI framework's dialog box: a title, a message and the buttons that answer it
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.ArrayList;
import java.util.List;

public class CtlDialogBox extends Widget {

	private static final long serialVersionUID = 1L;

	public enum Style {
		INFORMATION, WARNING, ERROR
	}

	private final String title;

	private final String message;

	private final Style style;

	private final List<CtlHyperLink> buttons = new ArrayList<CtlHyperLink>();

	public CtlDialogBox(String title, String message, Style style) {
		this.title = title;
		this.message = message;
		this.style = style;
	}

	public CtlHyperLink createButton(String name, CtlText text, ActionListener listener) {
		CtlHyperLink button = new CtlHyperLink(name, text);
		button.addActionListener(listener);
		buttons.add(button);
		return button;
	}

	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<div class=\"dialog " + style.name().toLowerCase() + "\"><h3>" + html(title) + "</h3><p>" + html(message) + "</p>");
		for (CtlHyperLink button : buttons) {
			html.append(button.toHtml());
		}
		return new TemplateToken(html.append("</div>").toString());
	}
}
