/*
 * A task's action in the diagram. It is bound lazily to the graph task's Action of the same name,
 * or to a new one that takes this element's name and label. compile adds that action to the task's
 * actions if it is absent, delete takes it out, and remove drops the element from the diagram and
 * from its task's design actions. A link leaving an action sets that action's transition when it
 * compiles.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAction;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignActionContainer;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IPropertiesSupport;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdp.workflow.domain.Action;

import org.w3c.dom.Element;

/**
 * An action of a task of the diagram, leaving it by one link; compiles into a transition inlet of the task.
 */
public class DesignAction extends BaseDesignElement implements IDesignAction, IPropertiesSupport {

	private static final long serialVersionUID = 1L;

	private final BaseDesignTask<?> actionContainer;

	private Action action;

	public DesignAction(BaseDesignTask<?> actionContainer, Element element) {
		// Registers with the task's diagram container, so the action and its task share one
		// diagram.
		super(actionContainer.getContainer());
		this.actionContainer = actionContainer;
		if (element == null) {
			create();
		} else {
			load(element);
		}
	}

	public String getUniqueName() {
		return "action";
	}

	public IDesignActionContainer getActionContainer() {
		// The cast succeeds only when the concrete task also implements IDesignActionContainer;
		// otherwise it throws ClassCastException.
		return (IDesignActionContainer) actionContainer;
	}

	/** the task's inlet of the action's name, or a new one */
	public Action getAction() {
		// Cached on the first call, so a later rename does not rebind to another action.
		if (action == null) {
			Action known = actionContainer.getTask().getAction(getName());
			// A new Action is not added to the task here; compile does that.
			action = known != null ? known : new Action(actionContainer.getTask(), getName(), getLabel(), null);
		}
		return action;
	}

	/**
	 * May create the graph task and the action as a side effect.
	 */
	public boolean isPersistent() {
		return getAction().getKey() != null;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		// The contains check keeps repeated compiles from adding the action twice.
		if (!actionContainer.getTask().getActions().contains(getAction())) {
			actionContainer.getTask().getActions().add(getAction());
		}
		return null;
	}

	public void delete(IContext context) {
		actionContainer.getTask().getActions().remove(getAction());
	}

	/**
	 * Leaves the diagram, then its task's list; BaseDesignTask.remove loops over a copy because of
	 * this.
	 */
	public void remove() {
		super.remove();
		actionContainer.getDesignActions().remove(this);
	}
}
