/*
 * A treatment inside a treatment group. It belongs to the group's diagram and is identified by its
 * kind and by the name of the treatment it runs, which is kept in the "treatment" attribute. When
 * a link touching it compiles, the link resolves to the group's graph task.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentGroupTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A treatment of a treatment group (script, state, field, connector or role), linked to the treatments around it.
 */
public class BaseDesignTreatmentTask extends BaseDesignElement implements IDesignTreatmentTask, InputConnectionPoint, OutputConnectionPoint {

	private static final long serialVersionUID = 1L;

	private final DesignTreatmentGroupTask group;

	private final String kind;

	private String treatmentName;

	public BaseDesignTreatmentTask(DesignTreatmentGroupTask group, String kind, String treatmentName, Element element) {
		// Registered with the group's diagram container, not with the group itself.
		super(group.getContainer());
		this.group = group;
		this.kind = kind;
		this.treatmentName = treatmentName;
		// A new treatment keeps the constructor's name; on load, the element's attribute replaces
		// it and is empty when absent.
		if (element == null) {
			create();
		} else {
			load(element);
			this.treatmentName = element.getAttribute("treatment");
		}
	}

	/**
	 * The kind becomes part of the XML element name; for example, the kind script gives
	 * treatment-task-script.
	 */
	public String getUniqueName() {
		return "treatment-task-" + kind;
	}

	public IDesignTreatmentGroupTask getDesignTreatmentGroupTask() {
		return group;
	}

	public void save(Element element, boolean useLongSuffix) throws IOException {
		super.save(element, useLongSuffix);
		// A null name writes no attribute, so it loads back as an empty string.
		if (treatmentName != null) {
			element.setAttribute("treatment", treatmentName);
		}
	}

	/**
	 * Leaves the diagram first, then the group's list of treatment tasks.
	 */
	public void remove() {
		super.remove();
		group.getTreatmentTasks().remove(this);
	}
}
