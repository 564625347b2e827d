// Stand-in for the UI framework's field component of a site form: bound to a property by name
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.foundation.Widget;

public class BaseFieldComponent extends Widget implements IFieldComponent {

	private static final long serialVersionUID = 1L;

	protected String propertyName;

	protected boolean editable = true;

	protected boolean mandatory;

	protected boolean hasService;

	public void init(Object field, Object definition, boolean editable, boolean mandatory) {
		this.editable = editable;
		this.mandatory = mandatory;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public boolean isHasService() {
		return hasService;
	}

	public boolean validate(boolean checkMandatory) {
		return true;
	}
}
