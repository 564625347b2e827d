/*
 * An immutable, serializable value built by a single constructor call and read back through
 * getters; its serialVersionUID is fixed at 1.
 */
package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;

/**
 * A fault the verification of a diagram found: its level, the scope (workflow), the object, its container and the
 * message.
 */
public class DesignReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int level;

	private final String scopeLabel;

	private final String objectLabel;

	/**
	 * A numeric code for the kind of container, kept as given and not checked.
	 */
	private final int containerType;

	private final String containerLabel;

	private final String message;

	public DesignReport(int level, String scopeLabel, String objectLabel, int containerType, String containerLabel, String message) {
		this.level = level;
		this.scopeLabel = scopeLabel;
		this.objectLabel = objectLabel;
		this.containerType = containerType;
		this.containerLabel = containerLabel;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getScopeLabel() {
		return scopeLabel;
	}

	public String getObjectLabel() {
		return objectLabel;
	}

	public int getContainerType() {
		return containerType;
	}

	public String getContainerLabel() {
		return containerLabel;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Shows only the object label and the message. For example, Approve with "No output link"
	 * prints "Approve: No output link". A null label or message prints as "null" through string
	 * concatenation.
	 */
	public String toString() {
		return objectLabel + ": " + message;
	}
}
