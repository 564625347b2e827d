package com.galtefen.vdoc;

import com.galtefen.vdoc.directory.managers.DirectoryManagerLocal;
import com.galtefen.vdoc.security.managers.SecurityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the managers (EJBs) the start deployed.
 */
public class VDocManagers {

	private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

	public static void register(Class<?> type, Object bean) {
		BEANS.put(type, bean);
	}

	public static <T> T get(Class<T> type) {
		return type.cast(BEANS.get(type));
	}

	public static DirectoryManagerLocal getDirectoryManager() { return get(DirectoryManagerLocal.class); }

	public static SecurityManager getSecurityManager() { return get(SecurityManager.class); }
}
