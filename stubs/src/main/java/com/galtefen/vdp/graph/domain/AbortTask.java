// Stand-in for the process engine's AbortTask: the task an abort of the instance leads to
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;

@Entity
public class AbortTask extends com.galtefen.vdp.workflow.domain.Task {

	protected AbortTask() {
	}

	public AbortTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}
}
