// Stand-in for the process engine's workflow: a version of a process, its resource definition and its tasks
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_workflow")
public class Workflow implements IWorkflow, com.galtefen.vdp.localization.interfaces.IDomainLocalizable {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	@ManyToOne
	private WorkflowContainer container;

	/** its version number, the end of its name ("_1.0") unless the definition names one */
	private String versionNumber;

	private int lifeCycleStatus;

	@OneToOne(cascade = CascadeType.ALL)
	private ProcessResourceDefinition resourceDefinition;

	@OneToMany(mappedBy = "workflow", cascade = CascadeType.ALL)
	@OrderColumn
	private List<Task> tasks = new ArrayList<>();

	protected Workflow() {
	}

	public Workflow(WorkflowContainer container, ProcessResourceDefinition resourceDefinition, String name, String label) {
		this.container = container;
		this.resourceDefinition = resourceDefinition;
		this.name = name;
		this.label = label;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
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

	public WorkflowContainer getWorkflowContainer() {
		return container;
	}

	public WorkflowContainer getContainer() {
		return container;
	}

	public Catalog getCatalog() {
		return container.getCatalog();
	}

	public String getVersionNumber() {
		return versionNumber != null ? versionNumber : name.substring(name.lastIndexOf('_') + 1);
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getLifeCycleStatus() {
		return lifeCycleStatus;
	}

	public void setLifeCycleStatus(int lifeCycleStatus) {
		this.lifeCycleStatus = lifeCycleStatus;
	}

	/** the engine's tasks are all steps its users fulfil */
	public List<Task> getManualTasks() {
		return tasks;
	}

	public ProcessResourceDefinition getResourceDefinition() {
		return resourceDefinition;
	}

	/** the tasks, the first one starting each instance */
	public List<Task> getTasks() {
		return tasks;
	}

	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "workflow/" + id;
	}
}
