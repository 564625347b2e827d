/*
 * Static front that forwards each module request to ModulesFactory, so each call runs the
 * registered supplier and initializes its result; the caller hands the module back through
 * releaseModule.
 */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

/**
 * The SDK's entry to its modules (see ModulesFactory).
 */
public class Modules {

	public static IPortalModule getPortalModule() {
		return ModulesFactory.getPortalModule();
	}

	public static IDirectoryModule getDirectoryModule() {
		return ModulesFactory.getDirectoryModule();
	}

	public static IWorkflowModule getWorkflowModule() {
		return ModulesFactory.getWorkflowModule();
	}

	/** the project module, or null when none is registered */
	public static IProjectModule getProjectModule() {
		return ModulesFactory.getModule(IProjectModule.class);
	}

	public static ILibraryModule getLibraryModule() {
		// The factory's result is cast to ILibraryModule, so a registered library module of
		// another type throws ClassCastException; null passes through.
		return (ILibraryModule) ModulesFactory.getLibraryModule();
	}

	public static void releaseModule(IModule module) {
		// A null module is ignored.
		ModulesFactory.releaseModule(module);
	}
}
