package com.galtefen.vdoc.core.base;

import java.io.Serializable;

/**
 * Base of the platform's services.
 */
public abstract class BaseService implements Serializable {

	/**
	 * Applies to this class only; each serializable subclass has its own version.
	 */
	private static final long serialVersionUID = 1L;
}
