package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ITask {

	public String getName();

	public Collection<? extends IAction> getActions();

	public IAction getAction(String name);

	public IWorkflow getWorkflow();
}
