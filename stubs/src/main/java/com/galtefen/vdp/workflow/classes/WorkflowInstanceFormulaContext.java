// Stand-in for the workflow formulas' context of a process instance
package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public class WorkflowInstanceFormulaContext extends ResourceFormulaContext {

	private static final long serialVersionUID = 1L;

	public WorkflowInstanceFormulaContext(IUser user, IWorkflowInstance workflowInstance) {
		super(user, workflowInstance);
		addKey("iWorkflowInstance");
	}

	public Object getObject(String prefix) {
		return "iWorkflowInstance".equals(prefix) ? resource : super.getObject(prefix);
	}
}
