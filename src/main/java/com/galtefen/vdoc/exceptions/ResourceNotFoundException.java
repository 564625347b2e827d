/*
 * Unchecked JAX-RS exception whose response is HTTP 404 Not Found, carrying the given message
 * text.
 */
package com.galtefen.vdoc.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ResourceNotFoundException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String message) {
		super(message, Response.Status.NOT_FOUND);
	}
}
