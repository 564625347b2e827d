/*
 * Platform error that only wraps a cause, with an empty parameter array.
 */
package com.galtefen.vdoc.core.exceptions;

public class OperationFormulaException extends VDocException {

	private static final long serialVersionUID = 1L;

	public OperationFormulaException(Throwable cause) {
		super(cause);
	}
}
