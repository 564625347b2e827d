package com.galtefen.vdoc.core.exceptions;

public class VDocException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VDocException(String message, String[] arguments) {
		super(message);
	}

	public VDocException(Throwable cause) {
		super(cause);
	}
}
