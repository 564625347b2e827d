// Stand-in for the UI framework's field of a document: a named value and the widgets showing it
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AbstractField implements IAbstractField, Serializable {

	private static final long serialVersionUID = 1L;

	protected AbstractDocument document;

	protected String name;

	protected Object value;

	private IFieldComponent defaultComponent;

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public void init(AbstractDocument document, String name) {
		this.document = document;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** a new value tells the field's listeners */
	public void setValue(Object value) {
		if (!Objects.equals(this.value, value)) {
			this.value = value;
			stateChanged();
		}
	}

	public IFieldComponent getDefaultComponent() {
		return defaultComponent;
	}

	public void setDefaultComponent(IFieldComponent defaultComponent) {
		this.defaultComponent = defaultComponent;
	}

	public void addChangeListener(ChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void stateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners)) {
			listener.onChange(event);
		}
	}
}
