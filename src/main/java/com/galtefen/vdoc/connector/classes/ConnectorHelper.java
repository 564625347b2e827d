/*
 * A static index from a connector category's class name to the names of its connectors. register
 * adds to it from any thread, and readers get the live map itself.
 */
package com.galtefen.vdoc.connector.classes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connectors of each connector category.
 */
public class ConnectorHelper {

	private static final Map<String, List<String>> CONNECTIONS_BY_CATEGORY = new ConcurrentHashMap<String, List<String>>();

	public static void register(String categoryClassName, String connectorName) {
		// Duplicates are kept, so registering the same connector twice lists it twice.
		CONNECTIONS_BY_CATEGORY.computeIfAbsent(categoryClassName, c -> new CopyOnWriteArrayList<String>()).add(connectorName);
	}

	public static Map<String, List<String>> getConnectionsByCategoryName() {
		return CONNECTIONS_BY_CATEGORY;
	}
}
