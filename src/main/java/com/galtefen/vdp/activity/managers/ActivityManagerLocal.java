package com.galtefen.vdp.activity.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ActivityManagerLocal {

	QueryResult<TaskOperators> getTaskOperatorsByUser(User user);

	List<TaskInstance> getTaskInstancesByWorkflowInstance(WorkflowInstance workflowInstance);
}
