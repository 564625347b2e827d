// Stand-in for the designer's custom selection widget: a field's value chosen as a field, a selector or a custom value,
// the options offered, their parameters and a list of choices; choosing an option tells the listeners
package com.galtefen.vdoc.sdk.document.fields;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSelectionComponent extends Widget implements IFieldComponent {

	private static final long serialVersionUID = 1L;

	public abstract class FieldTypeChangeListener implements ChangeListener {

		private static final long serialVersionUID = 1L;

		public CustomSelectionComponent getParentComponent() {
			return CustomSelectionComponent.this;
		}

		public String getSelectedOption() {
			return CustomSelectionComponent.this.getSelectedOption(abstractField.getValue());
		}
	}

	private final IAbstractField abstractField;

	private final List<String> options;

	private String selectedOption;

	private final Map<String, Map<String, String>> parameters = new HashMap<String, Map<String, String>>();

	private Map<Object, Object> list = new HashMap<Object, Object>();

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public CustomSelectionComponent(IAbstractField abstractField, List<String> options) {
		this.abstractField = abstractField;
		this.options = options;
	}

	public boolean validate(boolean checkMandatory) {
		return !checkMandatory || abstractField.getValue() != null;
	}

	public IAbstractField getAbstractField() {
		return abstractField;
	}

	public Collection<String> getAvailableOptions() {
		return options;
	}

	/** the option chosen, or the one the value is of: a property (field), a text (customValue), another element (selector) */
	public String getSelectedOption(Object value) {
		if (selectedOption != null) {
			return selectedOption;
		}
		return value == null ? null : value instanceof IProperty ? "field" : value instanceof String ? "customValue" : "selector";
	}

	/** the user chooses an option */
	public void selectOption(String option) {
		selectedOption = option;
		ChangeEvent event = new ChangeEvent(this);
		new ArrayList<ChangeListener>(listeners).forEach(listener -> listener.onChange(event));
	}

	public void addFieldTypeChangeListener(FieldTypeChangeListener listener) {
		listeners.add(listener);
	}

	public void addParameter(String option, String name, String value) {
		parameters.computeIfAbsent(option, key -> new HashMap<String, String>()).put(name, value);
	}

	public Map<String, String> getParameters(String option) {
		return parameters.get(option);
	}

	public Map<Object, Object> getList() {
		return list;
	}

	public void setList(Map<Object, Object> list) {
		this.list = list;
	}
}
