/*
 * A document field tied to a resource Property. To IAbstractField it adds its property and its
 * name, the owning CoreDocument and its Form, and a modified flag. It can load its value from the
 * resource or from another document, in both cases with the choice of firing change extensions. It
 * also copies a value, checks its click event and gives its default component.
 */
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;

/** a field of a document bound to a property of its resource */
public interface ICoreField extends IAbstractField {

	Property getProperty();

	String getPropertyName();

	CoreDocument getDocument();

	Form getForm();

	void setForm(Form form);

	boolean isModified();

	void setModified(boolean modified);

	void loadFromResource(boolean fireOnChangeExtension);

	void loadFromAnotherDocument(CoreDocument source, boolean fireOnChangeExtension);

	void copyValue(Object value);

	void checkOnClickEvent();

	IFieldComponent getDefaultComponent();
}
