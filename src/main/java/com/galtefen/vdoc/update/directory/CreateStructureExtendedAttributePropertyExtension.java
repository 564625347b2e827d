package com.galtefen.vdoc.update.directory;

import com.galtefen.vdoc.directory.classes.StructuresManager;

/**
 * Adds the property of its parameters to the extended attributes of every directory structure type.
 */
public class CreateStructureExtendedAttributePropertyExtension extends AbstractCreateStructureExtendedAttributePropertyExtension {

	@Override
	protected StructuresManager getStructureManager() {
		return new StructuresManager();
	}
}
