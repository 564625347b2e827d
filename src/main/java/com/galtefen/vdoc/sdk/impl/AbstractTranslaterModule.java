package com.galtefen.vdoc.sdk.impl;

import java.io.Serializable;

/**
 * Base of the SDK modules.
 */
public abstract class AbstractTranslaterModule implements Serializable {

	private static final long serialVersionUID = 1L;
}
