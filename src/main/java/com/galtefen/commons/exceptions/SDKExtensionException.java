package com.galtefen.commons.exceptions;

/**
 * An SDK extension could not be created or failed.
 */
public class SDKExtensionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SDKExtensionException(String message) {
		super(message);
	}

	public SDKExtensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
