/*
 * Module exception of the portal module; its constructors forward message and cause to
 * ModuleException unchanged.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class PortalModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public PortalModuleException(String message) {
		super(message);
	}

	public PortalModuleException(Throwable cause) {
		super(cause);
	}

	public PortalModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
