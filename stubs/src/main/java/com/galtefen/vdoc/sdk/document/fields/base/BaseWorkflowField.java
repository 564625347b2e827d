// Stand-in for the SDK's base of the custom fields of a process document: a widget bound to a field of the document (its value,
// editable and mandatory states), which the navigator hands the values posted under its id
package com.galtefen.vdoc.sdk.document.fields.base;

import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import org.w3c.dom.Element;

public abstract class BaseWorkflowField extends Widget implements IFieldControl {

	private static final long serialVersionUID = 1L;

	protected IAbstractField field;

	protected boolean editable;

	protected boolean mandatory;

	protected String errorInfo;

	public void init(IAbstractField field, Element definition) {
		init(field, definition, true, definition != null && "true".equals(definition.getAttribute("mandatory")));
	}

	/** binds the field, then lets the subclass build its control from the definition */
	public void init(IAbstractField field, Element definition, boolean editable, boolean mandatory) {
		this.field = field;
		setName(field.getName());
		setEditable(editable);
		setMandatory(mandatory);
		init(definition);
	}

	public void init(Element element) {
	}

	/** the values posted under its id */
	public abstract void handleParams(Navigator navigator, String[] values);

	/** a post without a value under its id */
	public abstract void handleNoParams(Navigator navigator);

	public ICoreField getField() {
		return field instanceof ICoreField ? (ICoreField) field : null;
	}

	public String getUserId() {
		return getName();
	}

	public Object getValue() {
		return field == null ? null : field.getValue();
	}

	public void setValue(Object value) {
		if (field != null) {
			field.setValue(value);
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isEmpty() {
		return getValue() == null;
	}

	public void setErrorInfo(String errorMessage) {
		this.errorInfo = errorMessage;
	}

	/** an editable mandatory field needs a value when mandatory fields are checked */
	public boolean validate(boolean checkMandatory) {
		if (checkMandatory && mandatory && editable && !isHidden() && isEmpty()) {
			setErrorInfo(getStaticString("LG_MANDATORY_FIELD"));
			return false;
		}
		setErrorInfo(null);
		return true;
	}

	public ChangeListener getFieldChangeListener() {
		return new ChangeListener() {
			private static final long serialVersionUID = 1L;

			public void onChange(ChangeEvent event) {
				updateControl();
			}
		};
	}

	public IWorkflowModule getWorkflowModule() {
		return ModulesFactory.getWorkflowModule();
	}

	/** the instance of the document it belongs to */
	public IWorkflowInstance getWorkflowInstance() {
		return getField().getDocument().getWorkflowInstance();
	}
}
