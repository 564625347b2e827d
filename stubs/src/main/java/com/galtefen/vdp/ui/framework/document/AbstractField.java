// Stand-in for the UI framework's field of a document: a named value and the widgets showing it
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class AbstractField extends Component implements IAbstractField, com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField {

	private static final long serialVersionUID = 1L;

	protected AbstractDocument document;

	protected String name;

	protected Object value;

	protected boolean hasChanged;

	protected final List<Widget> widgets = new ArrayList<Widget>();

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

	/** a new value marks the field changed and tells its listeners */
	public void setValue(Object value) {
		if (!Objects.equals(this.value, value)) {
			this.value = value;
			hasChanged = true;
			stateChanged();
		}
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	public void addWidget(Widget widget) {
		widgets.add(widget);
	}

	public void clearWidgets() {
		widgets.clear();
	}

	public Collection<Widget> getWidgets() {
		return widgets;
	}

	public Widget getDefaultWidget() {
		for (Widget widget : widgets) {
			if (!(widget instanceof IFieldComponent)) {
				return widget;
			}
		}
		return null;
	}

	public IFieldComponent getDefaultComponent() {
		for (Widget widget : widgets) {
			if (widget instanceof IFieldComponent) {
				return (IFieldComponent) widget;
			}
		}
		return null;
	}
}
