// Stand-in for the platform's activity manager: answers from the task operators it holds (no process runs yet).
package com.galtefen.vdp.activity.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.domain.TaskOperators;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

@Stateless
public class ActivityManagerBean implements ActivityManagerLocal {

	private final List<TaskOperators> taskOperators = new CopyOnWriteArrayList<TaskOperators>();

	public QueryResult<TaskOperators> getTaskOperatorsByUser(User user) {
		return new QueryResult<TaskOperators>(taskOperators.stream()
				.filter(operators -> operators.getUsers().contains(user)).collect(Collectors.toList()));
	}
}
