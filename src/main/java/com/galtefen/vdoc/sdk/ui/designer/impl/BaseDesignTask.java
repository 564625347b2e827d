/*
 * Binds a diagram task to its graph task of type T, which is found lazily in the workflow by type
 * and name or else built by newTask, and keeps the task's ordered design actions. Construction
 * reads an XML element, adopts a given graph task (taking its name and label and joining the
 * container), or creates a fresh element. compile copies the name and label onto the graph task,
 * puts it in the workflow's tasks if it is absent, then compiles each action. remove takes off the
 * actions first, then the element, then the container's task entry.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAction;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTask;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdp.graph.domain.StartTask;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * A task of the diagram and the graph task of the workflow it compiles into (the workflow's task of its name, or a new
 * one), and its actions where it has some.
 */
public abstract class BaseDesignTask<T extends Task> extends BaseDesignElement implements IDesignTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Class token used by getTask both to filter the workflow's tasks by kind and to cast the
	 * match to T.
	 */
	private final Class<T> type;

	/**
	 * Null until getTask finds or creates it, unless the constructor was given one.
	 */
	private T task;

	private final LinkedList<IDesignAction> designActions = new LinkedList<IDesignAction>();

	protected BaseDesignTask(DesignWorkflow container, Class<T> type, T task, Element element) {
		super(container);
		this.type = type;
		this.task = task;
		// An element wins: when both an element and a task are given, the task is kept but the
		// element supplies the identity.
		if (element != null) {
			load(element);
		} else if (task != null) {
			setId(buildIdentifier());
			setName(task.getName());
			setLabel(task.getLabel());
			container.addChild(this);
		} else {
			create();
		}
	}

	/**
	 * Called only when the workflow holds no task of type T with this name; the result joins the
	 * workflow at compile, not here.
	 */
	protected abstract T newTask(Workflow workflow);

	protected Workflow getWorkflow() {
		return ((DesignWorkflow) getContainer()).getWorkflow();
	}

	public T getTask() {
		if (task == null) {
			// The loop does not stop at a match, so if several tasks share the type and name, the
			// last one wins.
			for (Task known : getWorkflow().getTasks()) {
				if (type.isInstance(known) && known.getName().equals(getName())) {
					task = type.cast(known);
				}
			}
		}
		// The result is cached, so a later rename in the diagram keeps this same graph task.
		if (task == null) {
			task = newTask(getWorkflow());
		}
		return task;
	}

	public Collection<IDesignAction> getDesignActions() {
		return designActions;
	}

	public DesignAction createDesignAction() {
		DesignAction action = new DesignAction(this, null);
		designActions.add(action);
		return action;
	}

	public DesignAction loadDesignAction(Element element) {
		DesignAction action = new DesignAction(this, element);
		designActions.add(action);
		return action;
	}

	/**
	 * Matches by exact name; name must not be null, since equals is called on it.
	 */
	protected DesignAction getDesignAction(String name) {
		for (IDesignAction action : designActions) {
			if (name.equals(action.getName())) {
				return (DesignAction) action;
			}
		}
		return null;
	}

	public void save(Element element, boolean useLongSuffix) throws IOException {
		super.save(element, useLongSuffix);
		for (IDesignAction action : designActions) {
			action.save(DomHelper.addElement(element, action.getUniqueName()), useLongSuffix);
		}
	}

	/**
	 * Calling this may create the graph task through getTask.
	 */
	public boolean isPersistent() {
		return getTask().getKey() != null;
	}

	/** the graph task takes the name and label, and joins the workflow (a start task first) */
	public IReport compile(IContext context, boolean validate) throws Exception {
		T graphTask = getTask();
		graphTask.setName(getName());
		graphTask.setLabel(getLabel());
		// The contains check keeps a second compile from adding the task twice; a StartTask goes
		// to index 0 so it heads the list, and any other task is appended.
		if (!getWorkflow().getTasks().contains(graphTask)) {
			getWorkflow().getTasks().add(graphTask instanceof StartTask ? 0 : getWorkflow().getTasks().size(), graphTask);
		}
		// Actions compile after their task is in the workflow; their reports are discarded and
		// null is returned.
		for (IDesignAction action : designActions) {
			action.compile(context, validate);
		}
		return null;
	}

	/**
	 * Only the graph task leaves the workflow's tasks; the design actions and the diagram element
	 * are left as they are.
	 */
	public void delete(IContext context) {
		getWorkflow().getTasks().remove(getTask());
	}

	/** the action by which the task itself leaves (start, abort, treatments) */
	public Action getInlet(String name) {
		// When the task has no action of that name, one is created with the name also as its label
		// and added to the task's actions.
		Action action = getTask().getAction(name);
		if (action == null) {
			action = new Action(getTask(), name, name, null);
			getTask().getActions().add(action);
		}
		return action;
	}

	/** takes the task out of the diagram and of the workflow's tasks */
	public void remove() {
		// Iterates over a copy because each DesignAction.remove deletes itself from designActions,
		// which would otherwise break the LinkedList iteration with a
		// ConcurrentModificationException.
		for (IDesignAction action : new ArrayList<IDesignAction>(designActions)) {
			((DesignAction) action).remove();
		}
		// The element leaves the diagram after its actions; then the container drops the task.
		super.remove();
		((DesignWorkflow) getContainer()).removeTask(this);
	}
}
