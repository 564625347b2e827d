// Stand-in for the SDK's view controller of a library: the module, context and the nature or view definition it lists
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IViewController;

import java.io.InputStream;

public class PortalLibraryViewController implements IViewController {

	private final PortalLibraryModule module;

	private final IContext context;

	private final Object definition;

	public PortalLibraryViewController(PortalLibraryModule module, Class natureClass) {
		this(module, (IContext) null, natureClass);
	}

	public PortalLibraryViewController(PortalLibraryModule module, IContext context, Class natureClass) {
		this.module = module;
		this.context = context;
		this.definition = natureClass;
	}

	public PortalLibraryViewController(PortalLibraryModule module, InputStream inputStream) {
		this(module, (IContext) null, inputStream);
	}

	public PortalLibraryViewController(PortalLibraryModule module, IContext context, InputStream inputStream) {
		this.module = module;
		this.context = context;
		this.definition = inputStream;
	}
}
