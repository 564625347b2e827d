package com.galtefen.vdoc.core.exceptions;

/**
 * A mandatory attribute (or column) is missing.
 */
public class MandatoryAttributeException extends VDocException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message and parameters go unchanged to VDocException.
	 */
	public MandatoryAttributeException(String message, String[] parameters) {
		super(message, parameters);
	}
}
