package com.galtefen.commons.exceptions;

/**
 * An entry of the same name already exists where one is added.
 */
public class DuplicateEntryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateEntryException(String message) {
		super(message);
	}
}
