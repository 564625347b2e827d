package com.galtefen.vdoc.core.exceptions;

public class FatalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FatalException() {
	}

	public FatalException(Throwable cause) {
		super(cause);
	}
}
