/*
 * Diagram node whose compiled task is an EmbeddedWorkflowTask. Its design actions are
 * DesignEmbeddedWorkflowAction objects, created blank or loaded from a saved element, and each is
 * appended to the inherited action list. recreateWorkflowActions reads the embedded workflow from
 * getTask() and adds one action for each EndTask that no action matches by name yet.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignEmbeddedWorkflowTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, a task running an instance of another workflow: one action for each end of that workflow.
 */
public class DesignEmbeddedWorkflowTask extends BaseDesignTask<EmbeddedWorkflowTask> implements IDesignEmbeddedWorkflowTask, InputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	public DesignEmbeddedWorkflowTask(DesignWorkflow container) {
		super(container, EmbeddedWorkflowTask.class, null, null);
	}

	public DesignEmbeddedWorkflowTask(DesignWorkflow container, Element element) {
		super(container, EmbeddedWorkflowTask.class, null, element);
	}

	public DesignEmbeddedWorkflowTask(DesignWorkflow container, EmbeddedWorkflowTask task) {
		super(container, EmbeddedWorkflowTask.class, task, null);
	}

	public String getUniqueName() {
		return "embeddedworkflow-task";
	}

	protected EmbeddedWorkflowTask newTask(Workflow workflow) {
		return new EmbeddedWorkflowTask(workflow, getName(), getLabel());
	}

	/**
	 * A null element gives a blank action, so the caller must name and label it, as
	 * recreateWorkflowActions does.
	 */
	public DesignAction createDesignAction() {
		DesignAction action = new DesignEmbeddedWorkflowAction(this, null);
		getDesignActions().add(action);
		return action;
	}

	public DesignAction loadDesignAction(Element element) {
		DesignAction action = new DesignEmbeddedWorkflowAction(this, element);
		getDesignActions().add(action);
		return action;
	}

	/** an action named after each end task of the embedded workflow that has none yet */
	public void recreateWorkflowActions() {
		Workflow embedded = getTask().getEmbeddedWorkflow();
		// No embedded workflow chosen yet: there is nothing to mirror, and existing actions stay
		// as they are.
		if (embedded == null) {
			return;
		}
		for (Task task : embedded.getTasks()) {
			// Matching by name lets repeated calls add nothing twice. With end tasks "ok" and "ko"
			// and an existing action "ok", only "ko" is added. Actions whose end task has gone are
			// kept.
			if (task instanceof EndTask && getDesignAction(task.getName()) == null) {
				DesignAction action = createDesignAction();
				action.setName(task.getName());
				action.setLabel(task.getLabel());
			}
		}
	}
}
