/*
 * Diagram node holding an ordered list of treatments and compiling into a ScriptTask. Every create
 * and load method goes through add, which appends a BaseDesignTreatmentTask of one kind: "script",
 * "state", "field" or "connector", plus "role" when loading. Only created treatments move the
 * first and last markers; loaded ones leave them to the setters. save writes the markers' ids and
 * one child element per treatment, and remove deletes every treatment before the group itself.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentGroupTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdp.graph.domain.ScriptTask;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * In the diagram, a group of automatic treatments run one after the other, from the first to the last; compiles into a
 * script task.
 */
public class DesignTreatmentGroupTask extends BaseDesignTask<ScriptTask> implements IDesignTreatmentGroupTask, InputConnectionPoint, OutputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept in insertion order, which is the order save writes them in. getTreatmentTasks returns
	 * this same list, not a copy.
	 */
	private final List<BaseDesignTreatmentTask> treatmentTasks = new ArrayList<BaseDesignTreatmentTask>();

	/**
	 * Null until a treatment is created or the setter is called; saved as an empty "first"
	 * attribute while null.
	 */
	private BaseDesignTreatmentTask firstTreatmentTask;

	private BaseDesignTreatmentTask lastTreatmentTask;

	/**
	 * Set only by openTreatmentGroup and never reset in this class.
	 */
	private boolean opened;

	public DesignTreatmentGroupTask(DesignWorkflow container, boolean forcePersistent) {
		super(container, ScriptTask.class, null, null);
	}

	public DesignTreatmentGroupTask(DesignWorkflow container, Element element) {
		super(container, ScriptTask.class, null, element);
	}

	public String getUniqueName() {
		return "treatmentgroup-task";
	}

	protected ScriptTask newTask(Workflow workflow) {
		return new ScriptTask(workflow, getName(), getLabel());
	}

	public List<BaseDesignTreatmentTask> getTreatmentTasks() {
		return treatmentTasks;
	}

	private BaseDesignTreatmentTask add(String kind, String treatmentName, Element element) {
		BaseDesignTreatmentTask task = new BaseDesignTreatmentTask(this, kind, treatmentName, element);
		treatmentTasks.add(task);
		// Loaded treatments leave the markers to setFirstTreatmentTask and setLastTreatmentTask,
		// while created ones extend the chain. For example, creating a script and then a field on
		// an empty group leaves first on the script and moves last to the field.
		if (element == null) {
			if (firstTreatmentTask == null) {
				firstTreatmentTask = task;
			}
			lastTreatmentTask = task;
		}
		return task;
	}

	public BaseDesignTreatmentTask createDesignScriptTreatmentTask() {
		return add("script", null, null);
	}

	public BaseDesignTreatmentTask createDesignStateTreatmentTask() {
		return add("state", null, null);
	}

	public BaseDesignTreatmentTask createDesignFieldTreatmentTask() {
		return add("field", null, null);
	}

	/**
	 * Only the connector kind is given a treatment name; the other create methods pass null.
	 */
	public BaseDesignTreatmentTask createDesignConnectorTreatmentTask(String treatmentName) {
		return add("connector", treatmentName, null);
	}

	public BaseDesignTreatmentTask loadDesignScriptTreatmentTask(Element element) {
		return add("script", null, element);
	}

	public BaseDesignTreatmentTask loadDesignStateTreatmentTask(Element element) {
		return add("state", null, element);
	}

	public BaseDesignTreatmentTask loadDesignFieldTreatmentTask(Element element) {
		return add("field", null, element);
	}

	public BaseDesignTreatmentTask loadDesignConnectorTreatmentTask(Element element) {
		return add("connector", null, element);
	}

	public BaseDesignTreatmentTask loadDesignRoleTreatmentTask(Element element) {
		return add("role", null, element);
	}

	public void setFirstTreatmentTask(BaseDesignTreatmentTask firstTreatmentTask) {
		this.firstTreatmentTask = firstTreatmentTask;
	}

	public void setLastTreatmentTask(BaseDesignTreatmentTask lastTreatmentTask) {
		this.lastTreatmentTask = lastTreatmentTask;
	}

	public void openTreatmentGroup() {
		opened = true;
	}

	public boolean isOpened() {
		return opened;
	}

	public void save(Element element, boolean useLongSuffix) throws IOException {
		super.save(element, useLongSuffix);
		// The markers are stored as treatment ids, not as positions among the child elements
		// written below.
		element.setAttribute("first", firstTreatmentTask == null ? "" : firstTreatmentTask.getId());
		element.setAttribute("last", lastTreatmentTask == null ? "" : lastTreatmentTask.getId());
		for (BaseDesignTreatmentTask task : treatmentTasks) {
			// Each treatment gets its own child element, named by its getUniqueName, in list
			// order.
			task.save(DomHelper.addElement(element, task.getUniqueName()), useLongSuffix);
		}
	}

	public void remove() {
		// A copy is iterated so the loop stays valid even if a treatment's remove() alters
		// treatmentTasks.
		for (BaseDesignTreatmentTask task : new ArrayList<BaseDesignTreatmentTask>(treatmentTasks)) {
			task.remove();
		}
		// The treatments go first, then the group.
		super.remove();
	}
}
