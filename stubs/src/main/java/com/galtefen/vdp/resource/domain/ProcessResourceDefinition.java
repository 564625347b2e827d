// Stand-in for the process engine's ProcessResourceDefinition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Entity;

@Entity
public class ProcessResourceDefinition extends ResourceDefinition {

	protected ProcessResourceDefinition() {
	}

	public ProcessResourceDefinition(Catalog catalog, String name, String label) {
		super(catalog, name, label);
	}
}
