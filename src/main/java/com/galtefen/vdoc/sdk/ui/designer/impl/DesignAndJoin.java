package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAndJoin;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * In the diagram, the join of parallel branches; compiles into a transition of several inlets.
 */
public class DesignAndJoin extends BaseDesignElement implements IDesignAndJoin, InputConnectionPoint, OutputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	private Transition transition;

	public DesignAndJoin(DesignWorkflow container) {
		super(container);
		create();
	}

	public DesignAndJoin(DesignWorkflow container, Element element) {
		super(container);
		load(element);
	}

	public DesignAndJoin(DesignWorkflow container, Transition transition) {
		super(container);
		this.transition = transition;
		setId(buildIdentifier());
		setName(transition.getName());
		container.addChild(this);
	}

	public String getUniqueName() {
		return "and-join";
	}

	private Workflow getWorkflow() {
		return ((DesignWorkflow) getContainer()).getWorkflow();
	}

	/** the workflow's transition of its name, or a new one */
	public Transition getTransition() {
		if (transition == null) {
			transition = getWorkflow().getTransitions().stream().filter(known -> known.getName().equals(getName())).findFirst().orElse(null);
		}
		if (transition == null) {
			transition = new Transition(getWorkflow(), getName());
		}
		return transition;
	}

	public boolean isPersistent() {
		return getTransition().getKey() != null;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		if (!getWorkflow().getTransitions().contains(getTransition())) {
			getWorkflow().getTransitions().add(getTransition());
		}
		return null;
	}

	public void delete(IContext context) {
		getWorkflow().getTransitions().remove(getTransition());
	}

	public void remove() {
		super.remove();
		((DesignWorkflow) getContainer()).removeTask(this);
	}
}
