package com.galtefen.vdoc.directory.classes;

import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The directory's structure types that have extended attributes: the users and groups whose resource definition the
 * directory catalog holds.
 */
public class StructuresManager {

	/**
	 * @return the types below the type: every type for null, none below a type
	 */
	public Collection<String> getChildrenRecursive(String type) {
		List<String> types = new ArrayList<String>();
		Catalog catalog = DirectoryObject.getResourceCatalog();
		if (type == null && catalog != null) {
			for (String table : List.of(DirectoryObject.EXTENDED_ATTRIBUTES_TABLE_USER, DirectoryObject.EXTENDED_ATTRIBUTES_TABLE_GROUP)) {
				if (VDPManagers.getResourceManager().getResourceDefinitionByName(table, catalog) != null) {
					types.add(table);
				}
			}
		}
		return types;
	}
}
