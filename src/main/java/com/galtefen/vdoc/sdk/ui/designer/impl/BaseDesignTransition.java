/*
 * Gives parallel and join elements a graph transition. The transition is resolved lazily from the
 * workflow by name, or created, and is added to the workflow's transitions only at compile. The
 * three constructors create a new element, read one from XML, or adopt a transition already in the
 * workflow. Links that end on or start from such an element compile against this same transition.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;

/**
 * An element of the diagram that compiles into a transition of the workflow (a parallel or its join): the workflow's
 * transition of its name, or a new one.
 */
public abstract class BaseDesignTransition extends BaseDesignElement implements IDesignTask, InputConnectionPoint, OutputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until getTransition resolves it, unless the constructor was given one.
	 */
	private Transition transition;

	public BaseDesignTransition(DesignWorkflow container) {
		super(container);
		create();
	}

	public BaseDesignTransition(DesignWorkflow container, Element element) {
		super(container);
		load(element);
	}

	/**
	 * Adopting a transition takes its name and registers the element with the container.
	 */
	public BaseDesignTransition(DesignWorkflow container, Transition transition) {
		super(container);
		this.transition = transition;
		setId(buildIdentifier());
		setName(transition.getName());
		container.addChild(this);
	}

	private Workflow getWorkflow() {
		return ((DesignWorkflow) getContainer()).getWorkflow();
	}

	/** the workflow's transition of its name, or a new one */
	public Transition getTransition() {
		// Takes the first transition whose name equals the element's, and caches it.
		if (transition == null) {
			transition = getWorkflow().getTransitions().stream().filter(known -> known.getName().equals(getName())).findFirst().orElse(null);
		}
		// A transition created here is cached but joins the workflow's list only at compile.
		if (transition == null) {
			transition = new Transition(getWorkflow(), getName());
		}
		return transition;
	}

	public boolean isPersistent() {
		return getTransition().getKey() != null;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		// Adds only when absent, so compiling twice leaves one entry.
		if (!getWorkflow().getTransitions().contains(getTransition())) {
			getWorkflow().getTransitions().add(getTransition());
		}
		return null;
	}

	/**
	 * Only the transition leaves the workflow; the diagram element is untouched.
	 */
	public void delete(IContext context) {
		getWorkflow().getTransitions().remove(getTransition());
	}

	/**
	 * Leaves the diagram, then the container drops it from its tasks.
	 */
	public void remove() {
		super.remove();
		((DesignWorkflow) getContainer()).removeTask(this);
	}
}
