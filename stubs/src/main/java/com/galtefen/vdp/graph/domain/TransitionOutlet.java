// Stand-in for the process engine's transition outlet: where a transition leads, a task
package com.galtefen.vdp.graph.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_transition_outlet")
public class TransitionOutlet {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	@ManyToOne
	private Transition transition;

	@ManyToOne
	private com.galtefen.vdp.workflow.domain.Task task;

	protected TransitionOutlet() {
	}

	public TransitionOutlet(Transition transition, String name, com.galtefen.vdp.workflow.domain.Task task) {
		this.transition = transition;
		this.name = name;
		this.task = task;
	}

	public String getName() {
		return name;
	}

	public Transition getTransition() {
		return transition;
	}

	public com.galtefen.vdp.workflow.domain.Task getTask() {
		return task;
	}
}
