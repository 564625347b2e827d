package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.directory.entities.DirectoryObjectEntity;

/**
 * A node of a directory tree (organization or localization): a name, a label, a custom type and a parent.
 */
public abstract class Structure extends DirectoryObject {

	private static final long serialVersionUID = 1L;

	public Structure(DirectoryObjectEntity entity) {
		super(entity);
	}

	public abstract String getName();

	public abstract void setName(String name);

	public abstract void setCustomType(String customType);

	/**
	 * @return the ids of the node and its parents, from the root, each followed by a slash: 1/4/
	 */
	public abstract String getSecurityPath();

	/**
	 * @return the id, the node's part of the security paths
	 */
	public String toString() {
		return String.valueOf(getId());
	}
}
