package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.directory.classes.StructuresManager;

import java.util.Collection;

/**
 * The types of the secured objects.
 */
public class SecurityHelper {

	/**
	 * @return the types below the type (all of them for null): the directory's structure types
	 */
	public static Collection<String> getChildrenTypes(String type) {
		return new StructuresManager().getChildrenRecursive(type);
	}
}
