package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Hands out the SDK modules the start registered: a new module for each call, released after use.
 */
public class Modules {

	private static final Map<Class<?>, Supplier<?>> FACTORIES = new ConcurrentHashMap<>();

	public static <T extends IModule> void register(Class<T> type, Supplier<? extends T> factory) {
		FACTORIES.put(type, factory);
	}

	/** a new module of that type, or null when none is registered */
	public static <T extends IModule> T getModule(Class<T> type) {
		Supplier<?> factory = FACTORIES.get(type);
		return factory == null ? null : type.cast(factory.get());
	}

	public static IWorkflowModule getWorkflowModule() {
		return getModule(IWorkflowModule.class);
	}

	public static IDirectoryModule getDirectoryModule() {
		return getModule(IDirectoryModule.class);
	}

	public static ILibraryModule getLibraryModule() {
		return getModule(ILibraryModule.class);
	}

	public static void releaseModule(IModule module) {
	}
}
