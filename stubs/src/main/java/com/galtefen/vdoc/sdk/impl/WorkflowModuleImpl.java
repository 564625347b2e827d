// Stand-in for the SDK's workflow module: users and contexts (CoreModule's); processes and documents need the workflow engine, not in the build
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.util.Collection;

public class WorkflowModuleImpl extends CoreModule implements IWorkflowModule {

	private static final long serialVersionUID = 1L;

	public ITransformer getTransformer() throws WorkflowModuleException {
		throw noEngine();
	}

	public IWorkflowInstance getWorkflowInstance(String id) throws WorkflowModuleException {
		throw noEngine();
	}

	public IWorkflow getWorkflow(IContext context, String name) throws WorkflowModuleException {
		throw noEngine();
	}

	public Collection<IWorkflowInstance> getWorkflowInstances(IContext context, IWorkflow workflow, String reference) throws WorkflowModuleException {
		throw noEngine();
	}

	private static WorkflowModuleException noEngine() {
		return new WorkflowModuleException("No workflow engine in the build");
	}
}
