package com.galtefen.commons.exceptions;

public class SDKExtensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDKExtensionException(String message) {
		super(message);
	}
}
