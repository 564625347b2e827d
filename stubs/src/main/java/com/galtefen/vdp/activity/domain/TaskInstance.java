// Stand-in for the process engine's task instance: a task of a workflow instance, its operators, started or ended
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IOperator;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Inheritance
@Table(name = "vdp_task_instance")
public class TaskInstance implements ITaskInstance {

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Task task;

	@ManyToOne
	private WorkflowInstance workflowInstance;

	/** the logins of the users who may end it */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<String> operators = new ArrayList<>();

	/** the operators the task was delegated to (login), with the operator who delegated it (login) */
	@ElementCollection(fetch = FetchType.EAGER)
	private Map<String, String> delegations = new HashMap<>();

	private Date startedDate;

	private Date endedDate;

	private boolean ended;

	protected TaskInstance() {
	}

	public TaskInstance(Task task, WorkflowInstance workflowInstance, String operator) {
		this.task = task;
		this.workflowInstance = workflowInstance;
		this.operators.add(operator);
		startedDate = new Date();
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public Long getKey() {
		return id;
	}

	public Task getTask() {
		return task;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public List<User> getOperators() {
		return operators.stream().map(VDocManagers.getDirectoryManager()::getUserByLogin).collect(Collectors.toList());
	}

	public List<TaskOperators> getTaskOperators() {
		return operators.stream().map(login -> new TaskOperators(this, VDocManagers.getDirectoryManager().getUserByLogin(login),
				VDocManagers.getDirectoryManager().getUserByLogin(delegations.getOrDefault(login, login)), delegations.containsKey(login)))
				.collect(Collectors.toList());
	}

	/** the logins of the operators who delegated it, by their delegate's */
	public Map<String, String> getDelegations() {
		return delegations;
	}

	/** the logins of the operators */
	public List<String> getOperatorLogins() {
		return operators;
	}

	public void addOperator(IOperator operator) {
		if (operator instanceof IUser && !operators.contains(((IUser) operator).getLogin())) {
			operators.add(((IUser) operator).getLogin());
		}
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public Date getEndedDate() {
		return endedDate;
	}

	public void setEndedDate(Date endedDate) {
		this.endedDate = endedDate;
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}
}
