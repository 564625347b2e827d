/*
 * Temporary link shown while the user draws a connection, typed "volatile". Its compile does not
 * call the inherited compile and returns null, so the link adds nothing to the compiled workflow.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;

import org.w3c.dom.Element;

/**
 * In the diagram, a link drawn while the user builds it, not compiled.
 */
public class DesignVolatileLink extends BaseDesignLink {

	private static final long serialVersionUID = 1L;

	public DesignVolatileLink(DesignWorkflow container, OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
		super(container, outputConnectionPoint, inputConnectionPoint);
	}

	public DesignVolatileLink(DesignWorkflow container, Element element) {
		super(container, element);
	}

	protected String getType() {
		return "volatile";
	}

	public IReport compile(IContext context, boolean validate) {
		return null;
	}
}
