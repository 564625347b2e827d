/*
 * Holds what the diagram last copied: elements keyed by their original's identifier, in insertion
 * order, and link records that describe connections by end identifiers, directions and name. Link
 * records are made with getCLinkConnectionPointInstance, filled through their setters and added
 * with addBackUpLink. clear empties both together.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The copied elements of a diagram, by the identifier of their original, and the links between them.
 */
public class ClipBoard implements Serializable {

	private static final long serialVersionUID = 1L;

	/** a copied link: its ends (and their tasks for actions), its directions and name */
	public class CLinkConnectionPoint implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Identifier of the task owning the source end when that end is an action.
		 */
		private String parentSrcId;

		private String srcId;

		/**
		 * Identifier of the task owning the target end when that end is an action.
		 */
		private String parentTargetId;

		private String targetId;

		private String inputDirection;

		private String outputDirection;

		private String name;

		public void setParentSrcId(String parentSrcId) {
			this.parentSrcId = parentSrcId;
		}

		public void setSrcId(String srcId) {
			this.srcId = srcId;
		}

		public void setParentTargetId(String parentTargetId) {
			this.parentTargetId = parentTargetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}

		public void setInputDirection(String inputDirection) {
			this.inputDirection = inputDirection;
		}

		public void setOutputDirection(String outputDirection) {
			this.outputDirection = outputDirection;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Values are typed Object, so readers must cast them to the element kinds they expect.
	 */
	private final Map<String, Object> elements = new LinkedHashMap<String, Object>();

	private final List<CLinkConnectionPoint> backUpLinks = new ArrayList<CLinkConnectionPoint>();

	/**
	 * Empties elements and links together, so no link record outlives its ends.
	 */
	public void clear() {
		elements.clear();
		backUpLinks.clear();
	}

	public Map<String, Object> getElements() {
		return elements;
	}

	/**
	 * The record class is inner and non-static, so each instance needs this clipboard as its
	 * enclosing object, which this method supplies.
	 */
	public CLinkConnectionPoint getCLinkConnectionPointInstance() {
		return new CLinkConnectionPoint();
	}

	public void addBackUpLink(CLinkConnectionPoint link) {
		backUpLinks.add(link);
	}
}
