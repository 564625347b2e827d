/*
 * Unchecked JAX-RS exception that wraps the given cause and answers with HTTP 500 Internal Server
 * Error.
 */
package com.galtefen.vdoc.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class InternalServerErrorRestException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public InternalServerErrorRestException(Throwable cause) {
		super(cause, Response.Status.INTERNAL_SERVER_ERROR);
	}
}
