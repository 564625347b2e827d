// Stand-in for the process engine's EndTask: a task that ends the instance
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;

@Entity
public class EndTask extends com.galtefen.vdp.workflow.domain.Task {

	protected EndTask() {
	}

	public EndTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}
}
