/*
 * Link between a treatment group's last treatment and what follows it, typed "out" and reported as
 * internal. When it is rebuilt from a compiled TransitionOutlet, it pairs that outlet with the
 * first inlet of its transition and is named after the outlet, whereas DesignInLink takes the
 * transition's name.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdp.graph.domain.TransitionOutlet;

import org.w3c.dom.Element;

/**
 * In the diagram, the link leaving a treatment group's last treatment.
 */
public class DesignOutLink extends BaseDesignLink {

	private static final long serialVersionUID = 1L;

	public DesignOutLink(DesignWorkflow container, OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
		super(container, outputConnectionPoint, inputConnectionPoint);
	}

	public DesignOutLink(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignOutLink(DesignWorkflow container, TransitionOutlet transitionOutlet) {
		// Only inlet 0 is used, so the outlet's transition is expected to have at least one inlet.
		super(container, transitionOutlet.getTransition().getInlets().get(0), transitionOutlet, transitionOutlet.getName());
	}

	protected String getType() {
		return "out";
	}

	public boolean isInternal() {
		return true;
	}
}
