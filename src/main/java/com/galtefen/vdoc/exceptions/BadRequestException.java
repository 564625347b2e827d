/*
 * Unchecked JAX-RS exception whose response is HTTP 400 Bad Request, carrying the given message.
 */
package com.galtefen.vdoc.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class BadRequestException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(message, Response.Status.BAD_REQUEST);
	}
}
