package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a link of the diagram, from an output connection point to an input one */
public interface IDesignLink extends IDesignElement {

	OutputConnectionPoint getInput();

	InputConnectionPoint getOutput();

	String getInputDirection();

	void setInputDirection(String direction);

	String getOutputDirection();

	void setOutputDirection(String direction);
}
