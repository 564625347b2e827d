package com.galtefen.vdoc.core.exceptions;

/**
 * Thrown by a hook to stop the treatment in progress (a save, a delete).
 */
public class StopTreatmentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StopTreatmentException(String message) {
		super(message);
	}
}
