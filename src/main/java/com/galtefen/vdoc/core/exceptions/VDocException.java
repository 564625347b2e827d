/*
 * Unchecked platform error that carries a message or message key, an optional cause and a
 * parameter array.
 */
package com.galtefen.vdoc.core.exceptions;

/**
 * An error of the platform: a message (or message key) and its parameters.
 */
public class VDocException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors that take no parameters set an empty array, so only the two constructors that
	 * take parameters can leave it null.
	 */
	private final String[] parameters;

	public VDocException(String message, String[] parameters) {
		super(message);
		this.parameters = parameters;
	}

	public VDocException(String message, Throwable cause, String[] parameters) {
		super(message, cause);
		this.parameters = parameters;
	}

	public VDocException(String message) {
		this(message, new String[0]);
	}

	public VDocException(String message, Throwable cause) {
		super(message, cause);
		this.parameters = new String[0];
	}

	public VDocException(Throwable cause) {
		super(cause);
		this.parameters = new String[0];
	}

	public String[] getParameters() {
		return parameters;
	}
}
