/*
 * Update task that adds one named property to a resource definition found by its protocol URI. A
 * definition already having a property of that name is left unchanged, so the task can run again
 * without effect.
 */
package com.galtefen.vdoc.update.properties;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.Map;

/**
 * Adds a property (parameters name, label, type) to the resource definition of the URI in "resource-definition".
 */
public class CreateResourceDefinitionPropertyExtension extends BaseTaskExtension {

	@Override
	protected void execute(Map<String, String> parameters) throws Exception {
		// A URI that resolves to nothing stops the task with IllegalArgumentException.
		ResourceDefinition resourceDefinition = (ResourceDefinition) ProtocolURIHelper.getResource(parameters.get("resource-definition"));
		if (resourceDefinition == null) {
			throw new IllegalArgumentException("No resource definition " + parameters.get("resource-definition"));
		}
		String name = parameters.get("name");
		if (resourceDefinition.getProperty(name) == null) {
			// Without a type parameter, string is used; a type name missing from Property.TYPES
			// stops the task.
			Integer type = Property.TYPES.get(parameters.getOrDefault("type", "string"));
			if (type == null) {
				throw new IllegalArgumentException("Unknown property type " + parameters.get("type"));
			}
			// The label falls back to the property name.
			resourceDefinition.getAllProperties().add(new Property(resourceDefinition, name, parameters.getOrDefault("label", name), type));
			getLogger().info("Property " + name + " added to " + resourceDefinition.getName());
		}
	}
}
