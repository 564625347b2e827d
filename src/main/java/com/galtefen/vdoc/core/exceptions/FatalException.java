/*
 * Extends RuntimeException, so methods throw it without declaring it; each of its constructors
 * passes its arguments unchanged to the superclass.
 */
package com.galtefen.vdoc.core.exceptions;

/**
 * An error the caller cannot recover from.
 */
public class FatalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FatalException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes the cause's toString().
	 */
	public FatalException(Throwable cause) {
		super(cause);
	}

	public FatalException(String message, Throwable cause) {
		super(message, cause);
	}
}
