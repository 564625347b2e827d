package com.galtefen.security.credentials;

import java.io.Serializable;

/**
 * A localization scope of a user: the security path of the localization, and whether it reaches its children.
 */
public class GeographicalCredential implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;

	private final boolean heritable;

	public GeographicalCredential(String path, boolean heritable) {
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
