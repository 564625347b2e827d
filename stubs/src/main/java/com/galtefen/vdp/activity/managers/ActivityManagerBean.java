// Stand-in for the platform's activity manager: answers from the task operators it holds, and the task instances of
// the process engine
package com.galtefen.vdp.activity.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class ActivityManagerBean implements ActivityManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	private final List<TaskOperators> taskOperators = new CopyOnWriteArrayList<TaskOperators>();

	public QueryResult<TaskOperators> getTaskOperatorsByUser(User user) {
		return new QueryResult<TaskOperators>(taskOperators.stream()
				.filter(operators -> operators.getUsers().contains(user)).collect(Collectors.toList()));
	}

	/** every task instance of the workflow instance, started or ended, in their order */
	public List<TaskInstance> getTaskInstancesByWorkflowInstance(WorkflowInstance workflowInstance) {
		return em.createQuery("select t from TaskInstance t where t.workflowInstance.id = :id order by t.id", TaskInstance.class)
				.setParameter("id", workflowInstance.getKey()).getResultList();
	}
}
