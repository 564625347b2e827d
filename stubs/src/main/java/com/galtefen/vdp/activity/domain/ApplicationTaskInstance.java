// Stand-in for the process engine's application task instance
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.persistence.Entity;

@Entity
public class ApplicationTaskInstance extends ManualTaskInstance {

	protected ApplicationTaskInstance() {
	}

	public ApplicationTaskInstance(Task task, WorkflowInstance workflowInstance, String operator) {
		super(task, workflowInstance, operator);
	}
}
