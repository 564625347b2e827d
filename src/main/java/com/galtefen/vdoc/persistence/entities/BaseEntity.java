package com.galtefen.vdoc.persistence.entities;

import java.io.Serializable;

/**
 * Base of the persisted entities: a copy of an entity is a detached view of its state.
 */
public abstract class BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
