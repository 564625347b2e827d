/*
 * Diagram node for a task a user ends, compiled into a plain Task. A delay action can be chosen
 * with setDelayAction. compile runs the inherited compile and then sets the task's delay action to
 * that design action's compiled action, or to null. DesignApplicationManualTask extends this node
 * to build an ApplicationTask with an expiring action.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignManualTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, a task a user ends with one of its actions, one of them taken at its delay.
 */
public class DesignManualTask extends BaseDesignTask<Task> implements IDesignManualTask, ICopySupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means no action is taken at the delay, and compile then clears the task's delay action.
	 */
	private DesignAction delayAction;

	public DesignManualTask(DesignWorkflow container) {
		super(container, Task.class, null, null);
	}

	public DesignManualTask(DesignWorkflow container, Element element) {
		super(container, Task.class, null, element);
	}

	public DesignManualTask(DesignWorkflow container, ManualTask task) {
		// The ManualTask is cast to Task, the generic type this node is declared with.
		super(container, Task.class, (Task) task, null);
	}

	public String getUniqueName() {
		return "manual-task";
	}

	protected Task newTask(Workflow workflow) {
		return new Task(workflow, getName(), getLabel());
	}

	public void setDelayAction(DesignAction delayAction) {
		this.delayAction = delayAction;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		super.compile(context, validate);
		getTask().setDelayAction(delayAction == null ? null : delayAction.getAction());
		return null;
	}
}
