/*
 * Static registry of module suppliers keyed by interface. register stores a supplier; getModule
 * runs it, initializes the result with empty Properties and casts it to the requested type;
 * releaseModule uninitializes it. Registration has to come before the gets, which return null for
 * an unregistered type.
 */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IBaseForumModule;
import com.galtefen.vdoc.sdk.modules.IBaseLibraryModule;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Hands out the SDK modules the start registered: a new initialized module on each get, uninitialized on release.
 */
public class ModulesFactory {

	/**
	 * A concurrent map lets registration and lookups run on different threads; the key must be
	 * exactly the interface later requested, since a subtype key does not match.
	 */
	private static final Map<Class<?>, Supplier<? extends IModule>> MODULES = new ConcurrentHashMap<>();

	public static <T extends IModule> void register(Class<T> type, Supplier<? extends T> module) {
		// Registering a type again replaces its supplier.
		MODULES.put(type, module);
	}

	/**
	 * @return a new module of the type, or null when none is registered
	 */
	public static <T extends IModule> T getModule(Class<T> type) {
		Supplier<? extends IModule> supplier = MODULES.get(type);
		if (supplier == null) {
			return null;
		}
		IModule module = supplier.get();
		// Each get runs initialize, so each result is paired with one releaseModule call.
		module.initialize(new Properties());
		return type.cast(module);
	}

	public static void releaseModule(IModule module) {
		if (module != null) {
			module.unInitialize();
		}
	}

	public static IPortalModule getPortalModule() { return getModule(IPortalModule.class); }

	public static IDirectoryModule getDirectoryModule() { return getModule(IDirectoryModule.class); }

	public static IWorkflowModule getWorkflowModule() { return getModule(IWorkflowModule.class); }

	public static IBaseLibraryModule getLibraryModule() { return getModule(IBaseLibraryModule.class); }

	public static IBaseForumModule getForumModule() { return getModule(IBaseForumModule.class); }

	public static IBaseSiteModule getSiteModule() { return getModule(IBaseSiteModule.class); }
}
