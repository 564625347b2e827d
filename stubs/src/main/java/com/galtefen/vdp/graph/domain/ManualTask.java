// Stand-in for the process engine's manual task: a step a user ends with one of its actions, one of them run at its delay
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
public class ManualTask extends com.galtefen.vdp.workflow.domain.Task {

	@OneToOne
	private TransitionInlet delayAction;

	protected ManualTask() {
	}

	public ManualTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}

	public TransitionInlet getDelayAction() {
		return delayAction;
	}

	public void setDelayAction(TransitionInlet delayAction) {
		this.delayAction = delayAction;
	}
}
