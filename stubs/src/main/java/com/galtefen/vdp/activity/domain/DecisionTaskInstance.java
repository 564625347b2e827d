// Stand-in for the process engine's decision task instance
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.persistence.Entity;

@Entity
public class DecisionTaskInstance extends ManualTaskInstance {

	protected DecisionTaskInstance() {
	}

	public DecisionTaskInstance(Task task, WorkflowInstance workflowInstance, String operator) {
		super(task, workflowInstance, operator);
	}
}
