package com.galtefen.vdoc.core.utils;

import com.galtefen.vdoc.core.exceptions.FatalException;

import javax.persistence.PersistenceException;

public class EJBUtils {

	/**
	 * Rethrows a persistence error with the message of its deepest cause.
	 */
	public static void throwPersistenceException(PersistenceException e) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		throw new FatalException(cause.getMessage(), e);
	}
}
