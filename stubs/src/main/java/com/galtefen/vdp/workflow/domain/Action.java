// Stand-in for the process engine's action: ends a task and leads to the next one, or ends the instance
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_action")
public class Action extends TransitionInlet implements IAction {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	@ManyToOne
	private Task task;

	/** the task it starts, or null when it ends the instance */
	@ManyToOne
	private Task target;

	/** the action ends the task without checking the mandatory fields */
	private boolean ignoreMandatory;

	@ManyToOne
	private Transition transition;

	protected Action() {
	}

	public Action(Task task, String name, String label, Task target) {
		this.task = task;
		this.name = name;
		this.label = label;
		this.target = target;
	}

	public Long getKey() {
		return id;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public boolean isIgnoreMandatory() {
		return ignoreMandatory;
	}

	public void setIgnoreMandatory(boolean ignoreMandatory) {
		this.ignoreMandatory = ignoreMandatory;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Task getTask() {
		return task;
	}

	/** the task it starts: its own, or the one outlet of its transition (none for several) */
	public Task getTarget() {
		return transition == null ? target : transition.getOutlets().size() == 1 ? transition.getOutlets().get(0).getTask() : null;
	}

	public void setTarget(Task target) {
		this.target = target;
	}

	public Transition getTransition() {
		return transition;
	}

	/** enters the transition, which leads the action to its outlets' tasks */
	public void setTransition(Transition transition) {
		this.transition = transition;
		transition.getInlets().add(this);
	}
}
