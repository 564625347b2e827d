/*
 * Diagram element for an abort task: it binds BaseDesignTask to AbortTask and is saved under the
 * element name abort-task.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAbortTask;
import com.galtefen.vdp.graph.domain.AbortTask;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, the task an abort leads to, leaving by one link.
 */
public class DesignAbortTask extends BaseDesignTask<AbortTask> implements IDesignAbortTask {

	private static final long serialVersionUID = 1L;

	/**
	 * New element; its graph task is created later, on the first getTask.
	 */
	public DesignAbortTask(DesignWorkflow container) {
		super(container, AbortTask.class, null, null);
	}

	/**
	 * Read from XML; the graph task is then looked up by type and name.
	 */
	public DesignAbortTask(DesignWorkflow container, Element element) {
		super(container, AbortTask.class, null, element);
	}

	/**
	 * Adopts an existing abort task, taking its name and label.
	 */
	public DesignAbortTask(DesignWorkflow container, AbortTask task) {
		super(container, AbortTask.class, task, null);
	}

	public String getUniqueName() {
		return "abort-task";
	}

	/**
	 * Uses this element's current name and label.
	 */
	protected AbortTask newTask(Workflow workflow) {
		return new AbortTask(workflow, getName(), getLabel());
	}
}
