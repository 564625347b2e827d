// Stand-in for the platform's running process (a document of a process version).
package com.galtefen.vdp.workflow.domain;

import java.io.Serializable;

public class WorkflowInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Workflow workflow;

	public WorkflowInstance(Workflow workflow) {
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}
}
