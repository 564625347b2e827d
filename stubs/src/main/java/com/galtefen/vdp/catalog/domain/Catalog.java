// Stand-in for the process engine's catalog: a named, typed container of workflows and resource definitions
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.workflow.domain.Workflow;


import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_catalog")
public class Catalog implements ICatalog, com.galtefen.vdp.localization.interfaces.IDomainLocalizable {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	private int type;

	/** the name of its project */
	private String project;

	/** its documents are read by their operators and by those granted the read permission (10) only */
	private boolean confidential;

	@OneToMany(mappedBy = "catalog")
	private java.util.List<com.galtefen.vdp.lists.domain.List> lists = new java.util.ArrayList<>();

	protected Catalog() {
	}

	public Catalog(String name, String label, int type) {
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public Long getKey() {
		return id;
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

	public boolean isSystem() {
		return name.startsWith("sys_");
	}

	public Project getProject() {
		return project == null ? null : VDocManagers.getProjectManager().getProjectByName(project, null);
	}

	public boolean isConfidential() {
		return confidential;
	}

	public void setConfidential(boolean confidential) {
		this.confidential = confidential;
	}

	public com.galtefen.vdp.lists.domain.List getList(String name) {
		return lists.stream().filter(list -> list.getName().equals(name)).findFirst().orElse(null);
	}

	/** the property of that name in one of its workflows' definitions */
	public Property getProperty(String name) {
		for (Workflow workflow : VDPManagers.getWorkflowManager().getWorkflows()) {
			if (workflow.getCatalog().getKey().equals(id) && workflow.getResourceDefinition().getProperty(name) != null) {
				return workflow.getResourceDefinition().getProperty(name);
			}
		}
		return null;
	}

	public java.util.List<com.galtefen.vdp.lists.domain.List> getLists() {
		return lists;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public CatalogConfiguration getConfiguration() {
		return new CatalogConfiguration(id);
	}

	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "catalog/" + id;
	}
}
