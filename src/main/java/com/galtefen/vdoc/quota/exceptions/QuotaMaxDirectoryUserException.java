package com.galtefen.vdoc.quota.exceptions;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * A user quota would go past its limit.
 */
public class QuotaMaxDirectoryUserException extends VDocException {

	private static final long serialVersionUID = 1L;

	public QuotaMaxDirectoryUserException(String message, String[] parameters) {
		super(message, parameters);
	}
}
