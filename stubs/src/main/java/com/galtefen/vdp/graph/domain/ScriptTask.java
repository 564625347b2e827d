// Stand-in for the process engine's ScriptTask: a test, whose _TRUE and _FALSE actions are chosen by a script
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Workflow;

import javax.persistence.Entity;

@Entity
public class ScriptTask extends com.galtefen.vdp.workflow.domain.Task {

	protected ScriptTask() {
	}

	public ScriptTask(Workflow workflow, String name, String label) {
		super(workflow, name, label);
	}
}
