package com.galtefen.vdoc.sdk.ui.designer.impl;

import org.w3c.dom.Element;

/**
 * An action of an embedded workflow task: the end of the embedded workflow it follows.
 */
public class DesignEmbeddedWorkflowAction extends DesignAction {

	private static final long serialVersionUID = 1L;

	public DesignEmbeddedWorkflowAction(DesignEmbeddedWorkflowTask actionContainer, Element element) {
		super(actionContainer, element);
	}
}
