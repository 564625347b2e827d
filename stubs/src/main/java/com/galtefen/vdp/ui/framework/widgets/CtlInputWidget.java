// Stand-in for the UI framework's input widget: value, mandatory and editable flags, an information message
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

public class CtlInputWidget extends Widget {

	private static final long serialVersionUID = 1L;

	protected Object value;

	protected boolean mandatory = false;

	protected boolean editable = true;

	protected String information;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void inform(String message) {
		this.information = message;
	}

	/** the value in an input named after the widget (read-only: a span), and the message it was given */
	public IWritable render() throws RenderException {
		String text = value == null ? "" : value.toString();
		String input = isEditable() ? "<input name=\"" + html(getName()) + "\" value=\"" + html(text) + "\"" + (mandatory ? " required" : "") + "/>"
				: "<span class=\"value\">" + html(text) + "</span>";
		String message = information == null ? "" : "<span class=\"inform\">" + html(information) + "</span>";
		return new TemplateToken(input + message);
	}
}
