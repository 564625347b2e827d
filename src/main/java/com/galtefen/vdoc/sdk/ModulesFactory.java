package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.modules.IModule;

/**
 * Hands out the SDK modules the start registered.
 */
public class ModulesFactory {

	public static IModule getDirectoryModule() {
		return VDocManagers.get(IModule.class);
	}
}
