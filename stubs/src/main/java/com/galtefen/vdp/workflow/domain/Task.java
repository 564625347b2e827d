// Stand-in for the process engine's task: a step of a workflow and the actions that end it; an automatic step has the
// connector element of its definition (class, label, configuration values)
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdp.graph.domain.ActionTask;

import java.util.ArrayList;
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
@Table(name = "vdp_task")
public class Task extends ActionTask implements ITask {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	@ManyToOne
	private Workflow workflow;

	/** the connector element of an automatic step, as XML, or null */
	@Lob
	private String connector;

	private boolean abortAllowed;

	private boolean reminderAllowed;

	private boolean delegationAllowed;

	@OneToMany(mappedBy = "task", cascade = CascadeType.ALL)
	@OrderColumn
	private List<Action> actions = new ArrayList<>();

	/** the action taken at the task's delay */
	@OneToOne
	private Action delayAction;

	protected Task() {
	}

	public Task(Workflow workflow, String name, String label) {
		this.workflow = workflow;
		this.name = name;
		this.label = label;
	}

	public Long getKey() {
		return id;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public String getConnector() {
		return connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isAbortAllowed() {
		return abortAllowed;
	}

	public boolean isReminderAllowed() {
		return reminderAllowed;
	}

	public boolean isDelegationAllowed() {
		return delegationAllowed;
	}

	/** what the operators may do besides its actions */
	public void setAllowed(boolean abort, boolean reminder, boolean delegation) {
		this.abortAllowed = abort;
		this.reminderAllowed = reminder;
		this.delegationAllowed = delegation;
	}

	public List<Action> getActions() {
		return actions;
	}

	public Action getAction(String name) {
		return actions.stream().filter(action -> action.getName().equals(name)).findFirst().orElse(null);
	}

	public Action getDelayAction() {
		return delayAction;
	}

	public void setDelayAction(Action delayAction) {
		this.delayAction = delayAction;
	}
}
