package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAndJoin;
import com.galtefen.vdp.graph.domain.Transition;

import org.w3c.dom.Element;

/**
 * In the diagram, the join of parallel branches; compiles into a transition of several inlets.
 */
public class DesignAndJoin extends BaseDesignTransition implements IDesignAndJoin {

	private static final long serialVersionUID = 1L;

	public DesignAndJoin(DesignWorkflow container) {
		super(container);
	}

	public DesignAndJoin(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignAndJoin(DesignWorkflow container, Transition transition) {
		super(container, transition);
	}

	public String getUniqueName() {
		return "and-join";
	}
}
