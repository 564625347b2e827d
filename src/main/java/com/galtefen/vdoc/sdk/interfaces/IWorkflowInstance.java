package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowInstance extends IResource {

	public ITaskInstance getCurrentTaskInstance(IContext context);

	public void addLinkedWorkflowInstance(String name, IWorkflowInstance workflowInstance);

	public Object getNativeObject();

	public IWorkflow getWorkflow();

	public ICatalog getCatalog();
}
