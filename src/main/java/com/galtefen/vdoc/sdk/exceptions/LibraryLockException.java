/*
 * Library module exception for a lock problem; its constructors forward message and cause to
 * LibraryModuleException.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class LibraryLockException extends LibraryModuleException {

	private static final long serialVersionUID = 1L;

	public LibraryLockException(String message) {
		super(message);
	}

	public LibraryLockException(Throwable cause) {
		super(cause);
	}

	public LibraryLockException(String message, Throwable cause) {
		super(message, cause);
	}
}
