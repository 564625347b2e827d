/*
 * Diagram node where an instance starts, compiled into a StartTask named and labelled after the
 * node. Unlike the end, manual and treatment group nodes, it implements neither
 * InputConnectionPoint nor ICopySupport.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignStartTask;
import com.galtefen.vdp.graph.domain.StartTask;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, the task an instance starts on, leaving by one link.
 */
public class DesignStartTask extends BaseDesignTask<StartTask> implements IDesignStartTask {

	private static final long serialVersionUID = 1L;

	public DesignStartTask(DesignWorkflow container) {
		super(container, StartTask.class, null, null);
	}

	public DesignStartTask(DesignWorkflow container, Element element) {
		super(container, StartTask.class, null, element);
	}

	public DesignStartTask(DesignWorkflow container, StartTask task) {
		super(container, StartTask.class, task, null);
	}

	public String getUniqueName() {
		return "start-task";
	}

	protected StartTask newTask(Workflow workflow) {
		return new StartTask(workflow, getName(), getLabel());
	}
}
