// Stand-in for the process engine's manual task instance: a task people fulfil
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.persistence.Entity;

@Entity
public class ManualTaskInstance extends TaskInstance {

	protected ManualTaskInstance() {
	}

	public ManualTaskInstance(Task task, WorkflowInstance workflowInstance, String operator) {
		super(task, workflowInstance, operator);
	}
}
