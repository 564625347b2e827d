package com.galtefen.commons.utils;

import com.galtefen.commons.exceptions.SDKExtensionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SDK extensions named in configuration: created with the caller's arguments, their events fired in turn.
 */
public class SDKExtensionHelper {

	/**
	 * @return the non-blank class names
	 */
	public static Collection<String> getExtensionNames(String[] names) {
		List<String> extensionNames = new ArrayList<String>();
		if (names != null) {
			for (String name : names) {
				if (name != null && !name.trim().isEmpty()) {
					extensionNames.add(name.trim());
				}
			}
		}
		return extensionNames;
	}

	/**
	 * @return an instance of each class, made by its constructor of the given types (or its constructor without)
	 */
	public static Collection<Object> getExtensionClasses(Collection<String> names, Class<?>[] types, Object[] args) throws SDKExtensionException {
		List<Object> extensions = new ArrayList<Object>();
		for (String name : names) {
			try {
				Class<?> type = Class.forName(name);
				try {
					extensions.add(type.getConstructor(types).newInstance(args));
				} catch (NoSuchMethodException e) {
					extensions.add(type.getConstructor().newInstance());
				}
			} catch (ReflectiveOperationException e) {
				throw new SDKExtensionException("Unable to create the extension " + name, e);
			}
		}
		return extensions;
	}

	/**
	 * @return the extensions of the names, each one of the type
	 */
	public static Collection<Object> getExtensionClasses(Collection<String> names, Class<?> type, Class<?>[] types, Object[] args) throws SDKExtensionException {
		Collection<Object> extensions = getExtensionClasses(names, types, args);
		for (Object extension : extensions) {
			if (!type.isInstance(extension)) {
				throw new SDKExtensionException("The extension " + extension.getClass().getName() + " is no " + type.getName());
			}
		}
		return extensions;
	}

	/**
	 * @return the last text an extension answered, or null
	 */
	public static String fireStringEvent(Collection<?> extensions, String event) throws SDKExtensionException {
		String result = null;
		for (Object extension : extensions) {
			Object answer = fire(extension, event, null, null);
			result = answer instanceof String ? (String) answer : result;
		}
		return result;
	}

	/**
	 * @return an instance of each class of the comma-separated names, made by its constructor without arguments
	 */
	public static Collection<Object> getExtensionClasses(String names) throws SDKExtensionException {
		return getExtensionClasses(getExtensionNames(names == null ? null : names.split(",")), new Class<?>[0], new Object[0]);
	}

	/**
	 * @return false when one extension answered false
	 */
	public static boolean fireBooleanEvent(Collection<?> extensions, String event, Class<?>[] types, Object[] args) throws SDKExtensionException {
		boolean result = true;
		for (Object extension : extensions) {
			result &= !Boolean.FALSE.equals(fire(extension, event, types, args));
		}
		return result;
	}

	public static void fireVoidEvent(Collection<?> extensions, String event, Class<?>[] types, Object[] args) throws SDKExtensionException {
		for (Object extension : extensions) {
			fire(extension, event, types, args);
		}
	}

	/**
	 * Calls release() of the extensions that have one.
	 */
	public static void releaseExtensions(Collection<?> extensions) throws SDKExtensionException {
		for (Object extension : extensions) {
			try {
				extension.getClass().getMethod("release");
			} catch (NoSuchMethodException e) {
				continue;
			}
			fire(extension, "release", null, null);
		}
	}

	private static Object fire(Object extension, String event, Class<?>[] types, Object[] args) throws SDKExtensionException {
		try {
			Method method = extension.getClass().getMethod(event, types == null ? new Class<?>[0] : types);
			return method.invoke(extension, args == null ? new Object[0] : args);
		} catch (InvocationTargetException e) {
			throw new SDKExtensionException(event + " failed in " + extension.getClass().getName(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new SDKExtensionException(extension.getClass().getName() + " has no " + event, e);
		}
	}
}
