/*
 * Checked root of the module exceptions, carrying a message, a cause, or both.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class ModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(Throwable cause) {
		super(cause);
	}

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
