// Stand-in for the process engine's graph manager: the transitions of the workflows, found from the history
package com.galtefen.vdp.graph.managers;

import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.workflow.domain.Action;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class GraphManagerBean implements GraphManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	/** the action that ended the task instance: the last history entry of its task names it */
	public TransitionInlet getTransitionInletFromTaskInstance(TaskInstance taskInstance) {
		String name = em.createQuery("select e.name from Event e where e.resource.id = :id and e.source = :task order by e.id desc", String.class)
				.setParameter("id", taskInstance.getWorkflowInstance().getKey()).setParameter("task", taskInstance.getTask().getName()).setMaxResults(1)
				.getResultStream().findFirst().orElse(null);
		Action action = name == null ? null : taskInstance.getTask().getAction(name);
		return action instanceof TransitionInlet ? (TransitionInlet) action : null;
	}

	/** the actions leaving the task */
	public List<TransitionInlet> getTransitionInletsByTask(Task task) {
		com.galtefen.vdp.workflow.domain.Task kept = em.find(com.galtefen.vdp.workflow.domain.Task.class, ((com.galtefen.vdp.workflow.domain.Task) task).getKey());
		return new ArrayList<TransitionInlet>(kept.getActions());
	}

	public TransitionInlet getTransitionInlet(Object key) {
		return key == null || !key.toString().matches("\\d+") ? null : em.find(Action.class, Long.valueOf(key.toString()));
	}
}
