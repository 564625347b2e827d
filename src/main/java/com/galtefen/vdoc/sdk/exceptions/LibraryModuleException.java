/*
 * Module exception of the library module, and the parent of its lock and security exceptions.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class LibraryModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public LibraryModuleException(String message) {
		super(message);
	}

	public LibraryModuleException(Throwable cause) {
		super(cause);
	}

	public LibraryModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
