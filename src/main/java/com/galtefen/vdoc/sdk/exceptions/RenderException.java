/*
 * Checked exception that wraps the cause of a failed render.
 */
package com.galtefen.vdoc.sdk.exceptions;

public class RenderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenderException(Throwable cause) {
		super(cause);
	}
}
