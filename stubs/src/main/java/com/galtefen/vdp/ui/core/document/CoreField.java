// Stand-in for the document core's field bound to a resource property: loads, keeps and saves its value
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.Objects;

public class CoreField extends AbstractField implements ICoreField {

	private static final long serialVersionUID = 1L;

	protected Property property;

	protected boolean modified;

	protected Form form;

	protected boolean throwEvents;

	public CoreField(CoreDocument document, Property property) {
		init(document, property.getName());
		this.property = property;
	}

	public CoreField(CoreDocument document, String name) {
		init(document, name);
	}

	public Property getProperty() {
		return property;
	}

	public String getPropertyName() {
		return name;
	}

	public CoreDocument getDocument() {
		return (CoreDocument) document;
	}

	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setValue(Object value) {
		if (!Objects.equals(this.value, value)) {
			modified = true;
		}
		super.setValue(value);
	}

	public void copyValue(Object value) {
		setValue(value);
	}

	public void loadFromResource(boolean fireOnChangeExtension) {
		Resource resource = getDocument().getResource();
		Object stored = resource == null || property == null ? null : resource.getValue(name);
		if (fireOnChangeExtension) {
			super.setValue(stored);
		} else {
			this.value = stored;
		}
		modified = false;
	}

	public void loadFromAnotherDocument(CoreDocument source, boolean fireOnChangeExtension) {
		if (source != null && source.hasField(name)) {
			this.value = source.getFieldByName(name).getValue();
		}
	}

	public boolean saveToResource() {
		Resource resource = getDocument().getResource();
		if (resource != null && property != null) {
			resource.setValue(name, value);
		}
		modified = false;
		return true;
	}

	public void refresh() {
		loadFromResource(false);
	}

	/** whether an extension follows its changes */
	public void checkOnClickEvent() {
		throwEvents = getDocument().isOnChangeSubscriptionOn(this);
	}

	public void setThrowEvents(boolean throwEvents) {
		this.throwEvents = throwEvents;
	}

	public void fireOnListChanged() {
		stateChanged();
	}
}
