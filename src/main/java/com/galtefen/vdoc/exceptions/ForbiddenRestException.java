/*
 * Unchecked JAX-RS exception whose response is HTTP 403 Forbidden, with no message of its own.
 */
package com.galtefen.vdoc.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ForbiddenRestException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public ForbiddenRestException() {
		super(Response.Status.FORBIDDEN);
	}
}
