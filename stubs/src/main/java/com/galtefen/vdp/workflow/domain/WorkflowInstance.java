// Stand-in for the process engine's workflow instance: the resource of a workflow, running, ended or aborted
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.resource.domain.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class WorkflowInstance extends Resource implements IWorkflowInstance {

	public static final int RUNNING = 1;

	public static final int ENDED = 2;

	public static final int ABORTED = 3;

	@ManyToOne
	private Workflow workflow;

	private int status = RUNNING;

	protected WorkflowInstance() {
	}

	public WorkflowInstance(Workflow workflow, String name, String creator) {
		super(workflow.getResourceDefinition(), name, creator);
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Resource getResource() {
		return this;
	}

	public Object getNativeObject() {
		return this;
	}

	/** the started task of which the context's user is an operator, or null */
	public TaskInstance getCurrentTaskInstance(IContext context) {
		for (TaskInstance taskInstance : VDPManagers.getWorkflowManager().getStartedTaskInstances(this)) {
			if (taskInstance.getOperators().contains(context.getUser())) {
				return taskInstance;
			}
		}
		return null;
	}

	public void addLinkedWorkflowInstance(String name, IWorkflowInstance workflowInstance) {
		List<Object> linked = new ArrayList<>();
		if (getValue(name) instanceof Collection) {
			linked.addAll((Collection<?>) getValue(name));
		}
		linked.add(workflowInstance);
		setValue(name, linked);
	}

	@Override
	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "resource/" + getKey();
	}
}
