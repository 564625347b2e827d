/*
 * Extends the manual task so that it compiles into an ApplicationTask. After the inherited
 * compile, it sets the task's expiring transition inlet to the compiled action of the chosen
 * expiring design action, or clears it when none is chosen.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdp.graph.domain.ApplicationTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, a manual task run by an application, one action taken when it expires.
 */
public class DesignApplicationManualTask extends DesignManualTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Chosen through setExpiringDesignAction; while null, compile leaves the task with no expiring
	 * transition inlet.
	 */
	private DesignAction expiringDesignAction;

	public DesignApplicationManualTask(DesignWorkflow container) {
		super(container);
	}

	public DesignApplicationManualTask(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignApplicationManualTask(DesignWorkflow container, ManualTask task) {
		super(container, task);
	}

	public String getUniqueName() {
		return "applicationmanual-task";
	}

	protected Task newTask(Workflow workflow) {
		return new ApplicationTask(workflow, getName(), getLabel());
	}

	public void setExpiringDesignAction(DesignAction expiringDesignAction) {
		this.expiringDesignAction = expiringDesignAction;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		// The cast below holds when the task came from newTask, which builds an ApplicationTask;
		// the expiring action's getAction() is read only after the inherited compile has run.
		super.compile(context, validate);
		((ApplicationTask) getTask()).setExpiringTransitionInlet(expiringDesignAction == null ? null : expiringDesignAction.getAction());
		return null;
	}
}
