// Stand-in for the process engine's ProcessResourceDefinition: the resource definition of a workflow and the
// interface definitions (other resource definitions) whose properties it takes in
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
public class ProcessResourceDefinition extends ResourceDefinition {

	@ManyToMany
	@JoinTable(name = "vdp_interface_definitions")
	private List<ResourceDefinition> interfaceDefinitions = new ArrayList<>();

	protected ProcessResourceDefinition() {
	}

	public ProcessResourceDefinition(Catalog catalog, String name, String label) {
		super(catalog, name, label);
	}

	public List<ResourceDefinition> getInterfaceDefinitions() {
		return interfaceDefinitions;
	}

	public void clearInterfaceDefinitions() {
		interfaceDefinitions.clear();
	}

	public void addInterfaceDefinitions(Collection<? extends ResourceDefinition> definitions) {
		interfaceDefinitions.addAll(definitions);
	}

	public void save() {
		VDPManagers.getWorkflowManager().saveResourceDefinition(this);
	}
}
