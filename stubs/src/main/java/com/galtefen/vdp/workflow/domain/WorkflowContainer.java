// Stand-in for the process engine's workflow container: the process of a catalog, holding its versions
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_workflow_container")
public class WorkflowContainer implements IWorkflowContainer {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	@ManyToOne
	private Catalog catalog;

	protected WorkflowContainer() {
	}

	public WorkflowContainer(Catalog catalog, String name, String label) {
		this.catalog = catalog;
		this.name = name;
		this.label = label;
	}

	public Long getKey() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/** it has forms for the mobile screens */
	private boolean mobile;

	public boolean isMobile() {
		return mobile;
	}

	public Catalog getCatalog() {
		return catalog;
	}
}
