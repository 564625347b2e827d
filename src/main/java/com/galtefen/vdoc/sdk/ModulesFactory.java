package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

/**
 * Hands out the SDK modules of {@link Modules}.
 */
public class ModulesFactory {

	public static IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public static IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public static ILibraryModule getLibraryModule() {
		return Modules.getLibraryModule();
	}

	public static void releaseModule(IModule module) {
		Modules.releaseModule(module);
	}
}
