// Stand-in for the process engine's action: ends a task and leads to the next one, or ends the instance
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.IAction;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_action")
public class Action implements IAction {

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
}
