// Stand-in for the platform's operators of a task: who has to fulfil it.
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.directory.domain.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class TaskOperators implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TaskInstance taskInstance;

	private final Collection<User> users = new ArrayList<User>();

	private User fulfiller;

	private User addressee;

	private boolean delegated;

	public TaskOperators(TaskInstance taskInstance) {
		this.taskInstance = taskInstance;
	}

	/** the fulfiller of the task, and the addressee who delegated it to him */
	public TaskOperators(TaskInstance taskInstance, User fulfiller, User addressee, boolean delegated) {
		this.taskInstance = taskInstance;
		this.fulfiller = fulfiller;
		this.addressee = addressee;
		this.delegated = delegated;
		users.add(fulfiller);
	}

	public User getFulfiller() {
		return fulfiller;
	}

	public User getAddressee() {
		return addressee;
	}

	public boolean isDelegated() {
		return delegated;
	}

	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public Collection<User> getUsers() {
		return users;
	}
}
