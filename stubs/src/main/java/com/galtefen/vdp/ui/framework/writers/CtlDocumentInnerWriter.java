// Stand-in for the UI framework's writer of the inside of a document screen (plain HTML parts)
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.utils.HTMLUtils;

public class CtlDocumentInnerWriter extends TemplateWriter implements IDocumentInnerWriter {

	public CtlDocumentInnerWriter() {
		for (String part : new String[] { "title", "buttons", "header", "history", "activities", "body", "wkbuttons" }) {
			parts.put(part, new java.util.ArrayList<Object>());
		}
	}

	public void setActionhelp(CtlAbstractAction help) {
		add("buttons", help);
	}

	public void setLabel(String label) {
		put("title", "<h1>" + HTMLUtils.getHTMLString(label) + "</h1>");
	}

	public void setLabel(Container label) {
		put("title", label);
	}

	public void addButtons(NamedContainer buttons) {
		add("buttons", buttons);
	}

	public void setPrint(CtlAbstractAction print) {
		add("buttons", print);
	}

	public void setBacktoparent(CtlAbstractAction backToParent) {
		add("buttons", backToParent);
	}

	public void setDocumentHeader(CustomSubFormController header) {
		put("header", header);
	}

	public void addHistorySection(Widget section) {
		add("history", section);
	}

	public void addActivitySection(Widget section) {
		add("activities", section);
	}

	public void addWkbuttons(NamedContainer buttons) {
		add("wkbuttons", buttons);
	}

	public void addSections(IWritable body) {
		add("body", body);
	}
}
