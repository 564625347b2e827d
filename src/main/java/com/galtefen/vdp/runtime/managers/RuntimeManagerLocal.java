/*
 * Local EJB look-up of the ending task of a workflow instance.
 */
package com.galtefen.vdp.runtime.managers;

import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.ejb.Local;

@Local
public interface RuntimeManagerLocal {

	EndTask getEndingTask(WorkflowInstance workflowInstance);
}
