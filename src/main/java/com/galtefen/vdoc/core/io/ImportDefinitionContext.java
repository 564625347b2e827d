/*
 * Collects the objects an import created or updated, in order, and returns those of one type.
 */
package com.galtefen.vdoc.core.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects an import of definitions created or updated.
 */
public class ImportDefinitionContext {

	private final List<Object> importedObjects = new ArrayList<>();

	public void addImportedObject(Object object) {
		importedObjects.add(object);
	}

	public <T> List<T> getImportedObjects(Class<T> type) {
		List<T> objects = new ArrayList<>();
		for (Object object : importedObjects) {
			// isInstance also matches subclasses, and an object added twice comes back twice. A
			// null type throws.
			if (type.isInstance(object)) {
				objects.add(type.cast(object));
			}
		}
		return objects;
	}
}
