// Stand-in for the process engine's workflow: a version of a process, its resource definition, its tasks and
// transitions, and the designer's diagram (XML) they were compiled from
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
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

	/** 1 design, 2 pilot, 3 production, 4 archived */
	private int lifeCycleStatus = 1;

	@OneToOne(cascade = CascadeType.ALL)
	private ProcessResourceDefinition resourceDefinition;

	@OneToMany(mappedBy = "workflow", cascade = CascadeType.ALL)
	@OrderColumn
	private List<Task> tasks = new ArrayList<>();

	@OneToMany(mappedBy = "workflow", cascade = CascadeType.ALL)
	@OrderColumn
	private List<Transition> transitions = new ArrayList<>();

	@Lob
	private byte[] diagram;

	private String description;

	private long delay;

	private Date modifiedDate;

	protected Workflow() {
	}

	public Workflow(WorkflowContainer container, ProcessResourceDefinition resourceDefinition, String name, String label) {
		this.container = container;
		this.resourceDefinition = resourceDefinition;
		this.name = name;
		this.label = label;
	}

	public static Workflow newInstance(WorkflowContainer container, String name, String label, ProcessResourceDefinition resourceDefinition, String version) {
		Workflow workflow = new Workflow(container, resourceDefinition, name, label);
		workflow.versionNumber = version;
		return workflow;
	}

	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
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

	public void setName(String name) {
		this.name = name;
	}

	/** one label, description for every language */
	public String getLabel(String language) {
		return label;
	}

	public void setLabel(String language, String label) {
		this.label = label;
	}

	public String getDescription(String language) {
		return description;
	}

	public void setDescription(String language, String description) {
		this.description = description;
	}

	public WorkflowContainer getContainer() {
		return container;
	}

	public WorkflowContainer getWorkflowContainer() {
		return container;
	}

	/** the designer's spelling of getWorkflowContainer */
	public WorkflowContainer getWorflowContainer() {
		return container;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public byte[] getDiagram() {
		return diagram;
	}

	public void setDiagram(byte[] diagram) {
		this.diagram = diagram;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	/** the resource definitions of the workflows its tasks embed */
	public List<ProcessResourceDefinition> getRequiredInterfaceDefinitions() {
		List<ProcessResourceDefinition> definitions = new ArrayList<>();
		for (Task task : tasks) {
			if (task instanceof EmbeddedWorkflowTask && ((EmbeddedWorkflowTask) task).getEmbeddedWorkflow() != null) {
				definitions.add(((EmbeddedWorkflowTask) task).getEmbeddedWorkflow().getResourceDefinition());
			}
		}
		return definitions;
	}

	public boolean isPersistent() {
		return id != null;
	}

	public void save(IContext context) {
		modifiedDate = new Date();
		VDPManagers.getWorkflowManager().saveWorkflow(this);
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
