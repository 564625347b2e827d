// Stand-in for the process engine's application task: a manual task run by an application, one action taken when it expires
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
public class ApplicationTask extends com.galtefen.vdp.workflow.domain.Task {

	@OneToOne
	private Action expiringTransitionInlet;

	protected ApplicationTask() {
	}

	public ApplicationTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}

	public Action getExpiringTransitionInlet() {
		return expiringTransitionInlet;
	}

	public void setExpiringTransitionInlet(Action expiringTransitionInlet) {
		this.expiringTransitionInlet = expiringTransitionInlet;
	}
}
