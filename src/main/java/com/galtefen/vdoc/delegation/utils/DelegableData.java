/*
 * Represents one element a delegation can target as a type code, an identifier and a label, and
 * converts it to and from the semicolon-separated text form. The typed constructors build the
 * identifier from SDK objects, nesting it under its catalog or workflow with a slash. The static
 * factories build wildcard entries whose identifier is "*". Equality and hashing ignore the label,
 * so the same element read back with another label still matches.
 */
package com.galtefen.vdoc.delegation.utils;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;

import java.io.Serializable;

/**
 * An element a delegation line delegates: its type, its identifier and its label, written "type;identifier;label".
 */
public class DelegableData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String VDP_CATALOG = "VDP_DLG_ON_CATALOG";

	public static final String VDP_WORKFLOW_CONTAINER = "VDP_DLG_ON_WORKFLOW_CONTAINER";

	public static final String VDP_WORKFLOW = "VDP_DLG_ON_WORKFLOW";

	public static final String VDP_TASK = "VDP_DLG_ON_TASK";

	private final String type;

	private final String identifier;

	private final String label;

	public DelegableData(String type, String identifier, String label) {
		this.type = type;
		this.identifier = identifier;
		this.label = label;
	}

	/**
	 * @param value an element as toString writes it
	 */
	public DelegableData(String value) {
		// The limit of 3 keeps any semicolons in the label inside the last part: "A;b;x;y" gives
		// type A, identifier b and label "x;y". Missing parts become empty strings, not null.
		String[] parts = value.split(";", 3);
		this.type = parts[0];
		this.identifier = parts.length > 1 ? parts[1] : "";
		this.label = parts.length > 2 ? parts[2] : "";
	}

	public DelegableData(ICatalog catalog) {
		this(VDP_CATALOG, catalog.getName(), catalog.getLabel());
	}

	public DelegableData(IWorkflowContainer workflowContainer) {
		// The identifier is "catalogName/containerName", so containers with the same name in
		// different catalogs stay distinct.
		this(VDP_WORKFLOW_CONTAINER, workflowContainer.getCatalog().getName() + "/" + workflowContainer.getName(), workflowContainer.getLabel());
	}

	public DelegableData(IWorkflow workflow) {
		this(VDP_WORKFLOW, workflow.getName(), workflow.getVersionNumber());
	}

	public DelegableData(ITask task) {
		this(VDP_TASK, task.getWorkflow().getName() + "/" + task.getName(), task.getLabel());
	}

	public static DelegableData createAllElementsDelegableData() {
		return new DelegableData("DLG_ALL", "*", "All delegable elements");
	}

	public static DelegableData createAllCatologsDelegableData() {
		return new DelegableData("VDP_DLG_ALL", "*", "All process applications");
	}

	public static DelegableData createAllDMDocumentsDelegableData() {
		return new DelegableData("DM_DLG_ALL", "*", "All DM documents");
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	/** the same element: same type and identifier, whatever its label */
	@Override
	public boolean equals(Object other) {
		return other instanceof DelegableData && type.equals(((DelegableData) other).type) && identifier.equals(((DelegableData) other).identifier);
	}

	@Override
	public int hashCode() {
		// Hashes the same type and identifier that equals compares, so objects equal despite
		// different labels share a hash code.
		return (type + ";" + identifier).hashCode();
	}

	@Override
	public String toString() {
		return type + ";" + identifier + ";" + label;
	}
}
