// Stand-in for the platform's task of a running process.
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.Serializable;

public class TaskInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private final WorkflowInstance workflowInstance;

	public TaskInstance(WorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}
}
