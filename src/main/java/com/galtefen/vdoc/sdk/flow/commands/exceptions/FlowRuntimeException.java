package com.galtefen.vdoc.sdk.flow.commands.exceptions;

/**
 * A flow command refused its input; the message goes back to the caller.
 */
public class FlowRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FlowRuntimeException(String message) {
		super(message);
	}
}
