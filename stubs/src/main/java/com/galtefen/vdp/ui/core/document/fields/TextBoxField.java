// Stand-in for the document core's text box field: a labelled input of a field's value, checked when mandatory; the typed fields
// read their value from the text and refuse a text that is none
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;

import org.w3c.dom.Element;

public class TextBoxField extends CtlInputWidget implements IFieldControl {

	private static final long serialVersionUID = 1L;

	protected IAbstractField field;

	protected String label;

	/** the text typed that is no value of the field, shown until mended */
	protected String refused;

	public void init(IAbstractField field, Element definition) {
		init(field, definition, true, definition != null && "true".equals(definition.getAttribute("mandatory")));
	}

	public void init(IAbstractField field, Element definition, boolean editable, boolean mandatory) {
		this.field = field;
		setName(field.getName());
		setEditable(editable);
		setMandatory(mandatory);
		if (definition != null && !definition.getAttribute("label").isEmpty()) {
			label = definition.getAttribute("label");
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ICoreField getField() {
		return field instanceof ICoreField ? (ICoreField) field : null;
	}

	public String getUserId() {
		return getName();
	}

	public Object getValue() {
		return field == null ? value : field.getValue();
	}

	/** a text becomes a value of the field (a typed field refuses a text that is none) */
	public void setValue(Object value) {
		refused = null;
		if (value instanceof String) {
			try {
				value = parse((String) value);
			} catch (RuntimeException e) {
				refused = (String) value;
				return;
			}
		}
		if (field != null) {
			field.setValue(value);
		}
		this.value = value;
	}

	/** the value of a text typed (a text box keeps the text) */
	protected Object parse(String text) {
		return text;
	}

	/** the text of a value */
	protected String format(Object value) {
		return value == null ? null : value.toString();
	}

	/** an editable mandatory field needs a value when mandatory fields are checked; a refused text is no value */
	public boolean validate(boolean checkMandatory) {
		Object current = getValue();
		if (refused != null) {
			inform(getStaticString("LG_INVALID_VALUE", refused));
			return false;
		}
		if (checkMandatory && mandatory && editable && !isHidden() && (current == null || current.toString().trim().isEmpty())) {
			inform(getStaticString("LG_MANDATORY_FIELD"));
			return false;
		}
		information = null;
		return true;
	}

	public void updateControl() {
		this.value = getValue();
	}

	public ChangeListener getFieldChangeListener() {
		return new ChangeListener() {
			private static final long serialVersionUID = 1L;

			public void onChange(ChangeEvent event) {
				updateControl();
			}
		};
	}

	public IWritable render() throws RenderException {
		this.value = refused != null ? refused : format(getValue());
		String text = label == null ? getName() : label;
		return new TemplateToken("<div class=\"field\"><label>" + html(text) + (mandatory ? " *" : "") + "</label> " + super.render().toHtml() + "</div>");
	}
}
