package com.galtefen.vdp.ui.core.document;

/** names resolved in a form: fields, context objects */
public interface FormContext {

	Object OBJECT_NOT_FOUND = new Object();

	Object get(String name);

	Object get(String name, FormContext finalContext);
}
