package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ITask {

	public String getName();

	public String getLabel();

	public IWorkflow getWorkflow();

	/** its operators may hand it to a delegate */
	public boolean isDelegationAllowed();

	public Collection<? extends IAction> getActions();

	public IAction getAction(String name);
}
