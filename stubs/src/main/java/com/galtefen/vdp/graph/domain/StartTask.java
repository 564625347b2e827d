// Stand-in for the process engine's StartTask: the task an instance starts on
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;

@Entity
public class StartTask extends com.galtefen.vdp.workflow.domain.Task {

	protected StartTask() {
	}

	public StartTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}
}
