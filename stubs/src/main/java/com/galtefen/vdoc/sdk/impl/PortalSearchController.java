// Stand-in for the SDK's search controller of a library: the module and the source it searches
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ISearchController;

public class PortalSearchController implements ISearchController {

	private final PortalLibraryModule module;

	private final Object source;

	public PortalSearchController(PortalLibraryModule module, Object source) {
		this.module = module;
		this.source = source;
	}

	public PortalSearchController(PortalLibraryModule module) {
		this(module, null);
	}
}
