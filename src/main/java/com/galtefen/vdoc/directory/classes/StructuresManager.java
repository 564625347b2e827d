package com.galtefen.vdoc.directory.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The directory's structure types: organizations holding groups and users, and localizations.
 */
public class StructuresManager {

	private static final Map<String, List<String>> CHILDREN = Map.of("", List.of("sys_Organization", "sys_Localization"),
			"sys_Organization", List.of("sys_Group", "sys_User"));

	/**
	 * @return the types below the type, at every depth (all the types for null)
	 */
	public Collection<String> getChildrenRecursive(String type) {
		List<String> types = new ArrayList<String>();
		for (String child : CHILDREN.getOrDefault(type == null ? "" : type, List.of())) {
			types.add(child);
			types.addAll(getChildrenRecursive(child));
		}
		return types;
	}
}
