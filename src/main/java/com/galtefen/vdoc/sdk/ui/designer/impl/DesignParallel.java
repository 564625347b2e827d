package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignParallel;
import com.galtefen.vdp.graph.domain.Transition;

import org.w3c.dom.Element;

/**
 * In the diagram, a split of the flow into branches run side by side; compiles into a transition of several outlets.
 */
public class DesignParallel extends BaseDesignTransition implements IDesignParallel {

	private static final long serialVersionUID = 1L;

	public DesignParallel(DesignWorkflow container) {
		super(container);
	}

	public DesignParallel(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignParallel(DesignWorkflow container, Transition transition) {
		super(container, transition);
	}

	public String getUniqueName() {
		return "parallel";
	}

	protected boolean isMultipleOutput() {
		return true;
	}
}
