package com.galtefen.vdoc.sdk.exceptions;

/**
 * An error of an SDK extension (connector, trigger): the message, or its cause.
 */
public class SDKException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SDKException(String message) {
		super(message);
	}

	public SDKException(String message, String[] parameters) {
		super(message);
	}

	public SDKException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
