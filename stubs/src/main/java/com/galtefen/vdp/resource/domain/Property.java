// Stand-in for the platform's property of a resource definition.
package com.galtefen.vdp.resource.domain;

import java.io.Serializable;

public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final int type;

	private final boolean system;

	public Property(String name, int type, boolean system) {
		this.name = name;
		this.type = type;
		this.system = system;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isSystem() {
		return system;
	}
}
