package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowInstance extends IResource {

	public ITaskInstance getCurrentTaskInstance(IContext context);

	public void addLinkedWorkflowInstance(String name, IWorkflowInstance workflowInstance);

	public Object getNativeObject();

	/** the options of a list property */
	public java.util.Collection<? extends IOptionList.IOption> getList(String name);

	public void setList(String name, java.util.List<? extends IOptionList.IOption> options);

	/** adds the row to the table property of its definition */
	public void addLinkedResource(ILinkedResource linkedResource);

	public IWorkflow getWorkflow();

	public ICatalog getCatalog();

	/** the instance it is linked to as a child, or null */
	public IWorkflowInstance getParentInstance();

	/** the rows (linked resources or child instances) of the table property */
	public java.util.Collection<? extends ILinkedResource> getLinkedResources(String propertyName);
}
