/*
 * Unchecked JAX-RS exception whose response is HTTP 409 Conflict, carrying the given message.
 */
package com.galtefen.vdoc.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ConflictRestException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public ConflictRestException(String message) {
		super(message, Response.Status.CONFLICT);
	}
}
