// Stand-in for the platform's project, the container of the catalogs.
package com.galtefen.vdoc.project.domain;

import java.io.Serializable;

public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String label;

	public Project(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
