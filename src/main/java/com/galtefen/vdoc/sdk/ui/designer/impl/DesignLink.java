/*
 * Ordinary link between two diagram elements. Its getType returns null, unlike the "in", "out" and
 * "volatile" links. The third constructor rebuilds it from a compiled transition, keeping the
 * given inlet and outlet and naming the link after the transition.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;

import org.w3c.dom.Element;

/**
 * In the diagram, a link of two elements of the diagram.
 */
public class DesignLink extends BaseDesignLink {

	private static final long serialVersionUID = 1L;

	public DesignLink(DesignWorkflow container, OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
		super(container, outputConnectionPoint, inputConnectionPoint);
	}

	public DesignLink(DesignWorkflow container, Element element) {
		super(container, element);
	}

	public DesignLink(DesignWorkflow container, TransitionInlet transitionInlet, Transition transition, TransitionOutlet transitionOutlet) {
		super(container, transitionInlet, transitionOutlet, transition.getName());
	}

	/**
	 * Null marks the ordinary link, which carries no type tag.
	 */
	protected String getType() {
		return null;
	}
}
