/*
 * Platform error with message key LG_MISSING_OBJECT and no parameters.
 */
package com.galtefen.vdoc.core.exceptions;

public class MissingObjectException extends VDocException {

	private static final long serialVersionUID = 1L;

	public MissingObjectException() {
		super("LG_MISSING_OBJECT", new String[0]);
	}
}
