/*
 * Diagram node for the end of an instance. It compiles into an EndTask named and labelled after
 * the node, and it accepts incoming links as an input connection point.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignEndTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, a task ending the instance.
 */
public class DesignEndTask extends BaseDesignTask<EndTask> implements IDesignEndTask, InputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	public DesignEndTask(DesignWorkflow container) {
		super(container, EndTask.class, null, null);
	}

	public DesignEndTask(DesignWorkflow container, Element element) {
		super(container, EndTask.class, null, element);
	}

	public DesignEndTask(DesignWorkflow container, EndTask task) {
		super(container, EndTask.class, task, null);
	}

	public String getUniqueName() {
		return "end-task";
	}

	/**
	 * The name given here is what DesignEmbeddedWorkflowTask.recreateWorkflowActions copies into
	 * an action when this workflow is embedded elsewhere.
	 */
	protected EndTask newTask(Workflow workflow) {
		return new EndTask(workflow, getName(), getLabel());
	}
}
