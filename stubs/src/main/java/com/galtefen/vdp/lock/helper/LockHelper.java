// Stand-in for the platform's lock helper
package com.galtefen.vdp.lock.helper;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.Collection;
import java.util.stream.Collectors;

public class LockHelper {

	public static String usersToString(Collection<User> users) {
		return users.stream().map(User::getFullName).collect(Collectors.joining(", "));
	}

	/** several tasks started at once */
	public static boolean isParallelActivities(WorkflowInstance workflowInstance) {
		return VDPManagers.getWorkflowManager().getStartedTaskInstances(workflowInstance).size() > 1;
	}
}
