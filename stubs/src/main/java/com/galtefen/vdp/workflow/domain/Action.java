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

	public Task getTarget() {
		return target;
	}

	public void setTarget(Task target) {
		this.target = target;
	}

	public Transition getTransition() {
		return transition;
	}

	/** enters the transition; a transition of one outlet leads the action to the outlet's task */
	public void setTransition(Transition transition) {
		this.transition = transition;
		transition.getInlets().add(this);
		setTarget(transition.getOutlets().size() == 1 ? transition.getOutlets().get(0).getTask() : null);
	}
}
