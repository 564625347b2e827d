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

	public TaskOperators(TaskInstance taskInstance) {
		this.taskInstance = taskInstance;
	}

	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public Collection<User> getUsers() {
		return users;
	}
}
