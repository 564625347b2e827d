/*
 * Adds an extended-attribute property to the resource definition of each structure type listed by
 * a subclass-supplied manager, creating it only where it is not already present.
 */
package com.galtefen.vdoc.update.directory;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.classes.StructuresManager;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.update.properties.CreateResourceDefinitionPropertyExtension;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class to extends Structure's resource Extended Attribute.
 * @see ResourceDefinition
 */
public abstract class AbstractCreateStructureExtendedAttributePropertyExtension extends BaseTaskExtension {

	private static final Logger LOG = Logger.getLogger(AbstractCreateStructureExtendedAttributePropertyExtension.class);

	@Override
	protected void execute(Map<String, String> parameters) throws Exception {
		IPortalModule portalModule = Modules.getPortalModule();
		// The portal module is released in the finally block, so it is returned even when a task
		// or lookup throws midway through the loop.
		try {
			for (String type : getStructureManager().getChildrenRecursive(null)) {
				// A fresh copy per type keeps the caller's map unchanged and stops one type's
				// resource-definition URI from leaking into the next.
				Map<String, String> typeParameters = new HashMap<String, String>(parameters);
				// search if the property already exist
				typeParameters.put("resource-definition", "uril://vdoc/resourceDefinition//sys_DirectoryProject/sys_Directory:4/" + type);
				ResourceDefinition resourceDefinition = (ResourceDefinition) ProtocolURIHelper.getResource(typeParameters.get("resource-definition"));
				// The task runs when the definition is missing or lacks the property named by the
				// "name" parameter, so a rerun skips types that already have it.
				if (resourceDefinition == null || resourceDefinition.getProperty(typeParameters.get("name")) == null) {
					portalModule.executeTask(CreateResourceDefinitionPropertyExtension.class, typeParameters);
				}
			}
		} finally {
			Modules.releaseModule(portalModule);
		}
	}

	/**
	 * Subclasses choose which structure manager's types are walked.
	 */
	protected abstract StructuresManager getStructureManager();
}
