/*
 * Local EJB look-up of the graph's transition inlets: from a task instance, by task, or by key.
 */
package com.galtefen.vdp.graph.managers;

import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;

import java.util.List;

import javax.ejb.Local;

@Local
public interface GraphManagerLocal {

	TransitionInlet getTransitionInletFromTaskInstance(TaskInstance taskInstance);

	List<TransitionInlet> getTransitionInletsByTask(Task task);

	TransitionInlet getTransitionInlet(Object key);
}
