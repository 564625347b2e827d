// Stand-in for the process engine's runtime manager: where an instance ended, from its task instances and history
package com.galtefen.vdp.runtime.managers;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class RuntimeManagerBean implements RuntimeManagerLocal {

	/** the end task of the last task instance, or the one its ending action led to */
	public EndTask getEndingTask(WorkflowInstance workflowInstance) {
		List<TaskInstance> taskInstances = VDPManagers.getActivityManager().getTaskInstancesByWorkflowInstance(workflowInstance);
		if (taskInstances.isEmpty()) {
			return null;
		}
		TaskInstance last = taskInstances.get(taskInstances.size() - 1);
		Action inlet = (Action) VDPManagers.getGraphManager().getTransitionInletFromTaskInstance(last);
		Task task = inlet == null ? last.getTask() : inlet.getTarget();
		return task instanceof EndTask ? (EndTask) task : null;
	}
}
