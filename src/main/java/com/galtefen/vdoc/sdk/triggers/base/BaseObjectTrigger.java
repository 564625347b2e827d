package com.galtefen.vdoc.sdk.triggers.base;

import java.io.Serializable;

/**
 * A trigger on the saves and deletes of a class of objects; the trigger service calls the method named as the event.
 */
public abstract class BaseObjectTrigger<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public void onBeforeSave(T object) {
	}

	public void onBeforeDelete(T object) {
	}

	public void onFieldChanged(T object, String fieldName, Object oldValue, Object newValue) {
	}
}
