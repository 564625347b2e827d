/*
 * Library module exception for a security refusal; its constructors forward message and cause to
 * LibraryModuleException.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class LibrarySecurityException extends LibraryModuleException {

	private static final long serialVersionUID = 1L;

	public LibrarySecurityException(String message) {
		super(message);
	}

	public LibrarySecurityException(Throwable cause) {
		super(cause);
	}

	public LibrarySecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
