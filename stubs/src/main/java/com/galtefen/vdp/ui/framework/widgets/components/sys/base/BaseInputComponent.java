// Stand-in for the UI framework's input component of a site form
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

public class BaseInputComponent extends BaseFieldComponent {

	private static final long serialVersionUID = 1L;

	protected String information;

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void inform(String message) {
		information = message;
	}
}
