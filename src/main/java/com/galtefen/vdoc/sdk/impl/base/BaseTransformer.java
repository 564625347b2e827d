/*
 * Serializable base that gives a transformer the module it was built with, readable through
 * getModule and by subclasses through the protected field.
 */
package com.galtefen.vdoc.sdk.impl.base;

import com.galtefen.vdoc.sdk.modules.IModule;

import java.io.Serializable;

public abstract class BaseTransformer implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IModule module;

	protected BaseTransformer(IModule module) {
		this.module = module;
	}

	public IModule getModule() {
		return module;
	}
}
