/*
 * Unchecked error, either empty or wrapping a cause, with no message parameters.
 */
package com.galtefen.vdoc.core.exceptions;

public class UnsupportedMethodException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedMethodException() {
	}

	public UnsupportedMethodException(Throwable cause) {
		super(cause);
	}
}
