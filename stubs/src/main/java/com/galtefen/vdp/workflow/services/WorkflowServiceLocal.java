// Stand-in for the process engine's workflow service
package com.galtefen.vdp.workflow.services;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

import javax.ejb.Local;

@Local
public interface WorkflowServiceLocal {

	public Workflow getWorkflowByResourceDefinition(IContext context, ResourceDefinition resourceDefinition);
}
