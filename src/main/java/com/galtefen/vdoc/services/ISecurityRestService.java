package com.galtefen.vdoc.services;

/**
 * A REST service whose caller is resolved from the token of the header X-AUTHENTICATION-KEY, which portal.authenticate
 * hands out.
 */
public interface ISecurityRestService {

	public static final String AUTHENTICATION_HEADER = "X-AUTHENTICATION-KEY";
}
