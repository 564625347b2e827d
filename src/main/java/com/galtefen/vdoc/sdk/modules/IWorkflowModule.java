package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

import java.util.Collection;

/**
 * The SDK module of processes and their documents.
 */
public interface IWorkflowModule extends IBaseWorkflowModule {

	public ITransformer getTransformer() throws WorkflowModuleException;

	public IWorkflowInstance getWorkflowInstance(String id) throws WorkflowModuleException;

	public IWorkflow getWorkflow(IContext context, String name) throws WorkflowModuleException;

	public Collection<IWorkflowInstance> getWorkflowInstances(IContext context, IWorkflow workflow, String reference) throws WorkflowModuleException;
}
