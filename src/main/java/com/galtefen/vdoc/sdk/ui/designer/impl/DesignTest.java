/*
 * A designer test wraps a ScriptTask and finds its two exits through the actions named _TRUE and
 * _FALSE. An exit is where the first output of that action leads. verify adds one report to the
 * base checks when either exit is missing.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTest;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.structs.DesignReport;
import com.galtefen.vdp.graph.domain.ScriptTask;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.List;

import org.w3c.dom.Element;

/**
 * In the diagram, a test: its script chooses its _TRUE or its _FALSE action.
 */
public class DesignTest extends BaseDesignTask<ScriptTask> implements IDesignTest, InputConnectionPoint, ICopySupport {

	private static final long serialVersionUID = 1L;

	public DesignTest(DesignWorkflow container) {
		super(container, ScriptTask.class, null, null);
	}

	public DesignTest(DesignWorkflow container, Element element) {
		super(container, ScriptTask.class, null, element);
	}

	public DesignTest(DesignWorkflow container, ScriptTask task) {
		super(container, ScriptTask.class, task, null);
	}

	public String getUniqueName() {
		return "test";
	}

	protected ScriptTask newTask(Workflow workflow) {
		return new ScriptTask(workflow, getName(), getLabel());
	}

	public InputConnectionPoint getTrueExit() {
		return getExit("_TRUE");
	}

	public InputConnectionPoint getFalseExit() {
		return getExit("_FALSE");
	}

	/** where the action of the name leads, or null */
	private InputConnectionPoint getExit(String name) {
		DesignAction action = getDesignAction(name);
		// An absent action and an action without outputs both give null; when an action has
		// several outputs, only the first one's target is returned.
		return action == null || action.getOutputs().isEmpty() ? null : action.getOutputs().get(0).getOutput();
	}

	/** a test leads somewhere when true and when false */
	public List<DesignReport> verify() {
		List<DesignReport> reports = super.verify();
		// A missing exit gives one report, and a test missing both exits still adds only one.
		if (getTrueExit() == null || getFalseExit() == null) {
			// The object text joins the element type's label, the separator and the test's name.
			reports.add(new DesignReport(0, getWorkflow().getLabel(getLanguage()), getStaticString("LG_TYPE_ELEMENT_DESIGNTEST") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + getName(), 1, "",
					getStaticString("LG_DESIGN_REPORT_TEST_WITHOUT_EXIT")));
		}
		return reports;
	}
}
