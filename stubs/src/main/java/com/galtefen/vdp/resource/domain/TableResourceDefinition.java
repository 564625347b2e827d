// Stand-in for the process engine's TableResourceDefinition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Entity;

@Entity
public class TableResourceDefinition extends ResourceDefinition {

	protected TableResourceDefinition() {
	}

	public TableResourceDefinition(Catalog catalog, String name, String label) {
		super(catalog, name, label);
	}
}
