// Stand-in for the process engine's transition inlet: an action of a task, entering the transition it fires
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.workflow.domain.Action;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class TransitionInlet extends Action {

	@ManyToOne
	private Transition transition;

	protected TransitionInlet() {
	}

	public TransitionInlet(com.galtefen.vdp.workflow.domain.Task task, String name, String label) {
		super(task, name, label, null);
	}

	public IStorageKey getId() {
		return getKey() == null ? null : new LongStorageKey(getKey());
	}

	public Transition getTransition() {
		return transition;
	}

	/** enters the transition; a transition of one outlet leads the action to the outlet's task */
	public void setTransition(Transition transition) {
		this.transition = transition;
		transition.getInlets().add(this);
		setTarget(transition.getOutlets().size() == 1 ? transition.getOutlets().get(0).getTask() : null);
	}
}
