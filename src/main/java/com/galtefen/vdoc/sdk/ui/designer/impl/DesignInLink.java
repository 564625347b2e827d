/*
 * Link between a treatment group and its first treatment, typed "in" and reported as internal.
 * When it is rebuilt from a compiled TransitionInlet, it pairs that inlet with the first outlet of
 * the inlet's transition and takes the transition's name.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdp.graph.domain.TransitionInlet;

import org.w3c.dom.Element;

/**
 * In the diagram, the link entering a treatment group's first treatment.
 */
public class DesignInLink extends BaseDesignLink {

	private static final long serialVersionUID = 1L;

	public DesignInLink(DesignWorkflow container, OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
		super(container, outputConnectionPoint, inputConnectionPoint);
	}

	public DesignInLink(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignInLink(DesignWorkflow container, TransitionInlet transitionInlet) {
		// Only outlet 0 is used, so the transition is expected to have at least one outlet.
		super(container, transitionInlet, transitionInlet.getTransition().getOutlets().get(0), transitionInlet.getTransition().getName());
	}

	protected String getType() {
		return "in";
	}

	public boolean isInternal() {
		return true;
	}
}
