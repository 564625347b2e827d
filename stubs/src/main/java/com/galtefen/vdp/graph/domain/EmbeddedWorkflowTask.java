// Stand-in for the process engine's embedded workflow task: a step that runs an instance of another workflow
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class EmbeddedWorkflowTask extends com.galtefen.vdp.workflow.domain.Task {

	@ManyToOne
	private Workflow embeddedWorkflow;

	protected EmbeddedWorkflowTask() {
	}

	public EmbeddedWorkflowTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}

	public Workflow getEmbeddedWorkflow() {
		return embeddedWorkflow;
	}

	public void setEmbeddedWorkflow(Workflow embeddedWorkflow) {
		this.embeddedWorkflow = embeddedWorkflow;
	}
}
