/*
 * Unchecked exception for a failed property save, naming the property through getPropertyName
 * beside its message.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class SDKPropertySaveException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String propertyName;

	public SDKPropertySaveException(String propertyName, String message) {
		super(message);
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
