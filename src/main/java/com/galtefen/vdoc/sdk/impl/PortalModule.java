package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;

/**
 * Base of the portal-side SDK modules.
 */
public abstract class PortalModule extends CoreModule {

	private static final long serialVersionUID = 1L;

	public abstract IContext getCurrentContext();
}
