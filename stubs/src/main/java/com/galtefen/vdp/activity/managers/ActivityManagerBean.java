// Stand-in for the platform's activity manager: the task instances and history the process engine (WorkflowManagerBean) keeps
package com.galtefen.vdp.activity.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class ActivityManagerBean implements ActivityManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	public QueryResult<TaskOperators> getTaskOperatorsByUser(User user) {
		return new QueryResult<TaskOperators>(VDPManagers.getWorkflowManager().getStartedTaskInstancesByOperator(user.getLogin()).stream()
				.flatMap(taskInstance -> taskInstance.getTaskOperators().stream()).filter(operators -> operators.getUsers().contains(user))
				.collect(Collectors.toList()));
	}

	public List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance, int state) {
		return manualTaskInstances(workflowInstance, state, taskInstance -> true);
	}

	/** those the user fulfils, himself or as a delegate */
	public List<ManualTaskInstance> getManualTaskInstancesByFulfiller(WorkflowInstance workflowInstance, User user, int state) {
		return manualTaskInstances(workflowInstance, state, taskInstance -> taskInstance.getOperatorLogins().contains(user.getLogin()));
	}

	/** those the user delegated */
	public List<ManualTaskInstance> getManualTaskInstancesByAddressee(WorkflowInstance workflowInstance, User user, int state) {
		return manualTaskInstances(workflowInstance, state, taskInstance -> taskInstance.getDelegations().containsValue(user.getLogin()));
	}

	public TaskInstance getTaskInstance(Object key) {
		return key == null ? null : (TaskInstance) VDPManagers.getWorkflowManager().getElement("taskInstance", key.toString());
	}

	public List<IResourceHistory.IEvent> getManualActions(WorkflowInstance workflowInstance) {
		return new ArrayList<IResourceHistory.IEvent>(VDPManagers.getWorkflowManager().getEvents(workflowInstance));
	}

	/** the engine keeps started and ended task instances: STARTED asks for the first */
	private static List<ManualTaskInstance> manualTaskInstances(WorkflowInstance workflowInstance, int state, Predicate<TaskInstance> filter) {
		List<ManualTaskInstance> found = new ArrayList<ManualTaskInstance>();
		if (state != STARTED || workflowInstance == null) {
			return found;
		}
		for (TaskInstance taskInstance : VDPManagers.getWorkflowManager().getStartedTaskInstances(workflowInstance)) {
			if (taskInstance instanceof ManualTaskInstance && filter.test(taskInstance)) {
				found.add((ManualTaskInstance) taskInstance);
			}
		}
		return found;
	}

	/** every task instance of the workflow instance, started or ended, in their order */
	public List<TaskInstance> getTaskInstancesByWorkflowInstance(WorkflowInstance workflowInstance) {
		return em.createQuery("select t from TaskInstance t where t.workflowInstance.id = :id order by t.id", TaskInstance.class)
				.setParameter("id", workflowInstance.getKey()).getResultList();
	}
}
