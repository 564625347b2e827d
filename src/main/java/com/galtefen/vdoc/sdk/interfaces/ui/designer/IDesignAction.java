package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** an action of a task, leaving it by its link */
public interface IDesignAction extends OutputConnectionPoint {

	String getName();

	void setLabel(String label);
}
