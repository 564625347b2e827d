// Stand-in for the platform's catalog of a project (processes, directory attributes...).
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;

public class Catalog implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;

	private final String name;

	private final String label;

	private final int type;

	private final Project project;

	public Catalog(long id, String name, String label, int type, Project project) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.type = type;
		this.project = project;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public Project getProject() {
		return project;
	}
}
