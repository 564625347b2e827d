/*
 * Local EJB queries on task instances: those of a workflow instance, the manual ones by state, by
 * fulfiller or by addressee, one by key, the task operators of a user, and the manual actions
 * recorded as history events.
 */
package com.galtefen.vdp.activity.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ActivityManagerLocal {

	/** the state of a started task instance */
	int STARTED = 2;

	QueryResult<TaskOperators> getTaskOperatorsByUser(User user);

	List<TaskInstance> getTaskInstancesByWorkflowInstance(WorkflowInstance workflowInstance);

	/**
	 * state is a task instance state such as STARTED.
	 */
	List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance, int state);

	List<ManualTaskInstance> getManualTaskInstancesByFulfiller(WorkflowInstance workflowInstance, User user, int state);

	List<ManualTaskInstance> getManualTaskInstancesByAddressee(WorkflowInstance workflowInstance, User user, int state);

	TaskInstance getTaskInstance(Object key);

	List<IResourceHistory.IEvent> getManualActions(WorkflowInstance workflowInstance);
}
