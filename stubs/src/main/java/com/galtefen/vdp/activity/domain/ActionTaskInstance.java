// Stand-in for the process engine's action task instance (the engine starts its tasks as these)
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.persistence.Entity;

@Entity
public class ActionTaskInstance extends ManualTaskInstance {

	protected ActionTaskInstance() {
	}

	public ActionTaskInstance(Task task, WorkflowInstance workflowInstance, String operator) {
		super(task, workflowInstance, operator);
	}
}
