/*
 * Module exception for workflow module calls, built from a message, a cause, or both.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class WorkflowModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public WorkflowModuleException(String message) {
		super(message);
	}

	public WorkflowModuleException(Throwable cause) {
		super(cause);
	}

	public WorkflowModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
