package com.galtefen.security.credentials;

import java.io.Serializable;

/**
 * A organization scope of a user: the security path of the organization, and whether it reaches its children.
 */
public class OrganizationalCredential implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;

	private final boolean heritable;

	public OrganizationalCredential(String path, boolean heritable) {
		this.path = path;
		this.heritable = heritable;
	}

	public String getPath() {
		return path;
	}

	public boolean isHeritable() {
		return heritable;
	}
}
