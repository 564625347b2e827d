// Stand-in for the platform's process version of a catalog.
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

import java.io.Serializable;

public class Workflow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Catalog catalog;

	public Workflow(Catalog catalog) {
		this.catalog = catalog;
	}

	public Catalog getCatalog() {
		return catalog;
	}
}
