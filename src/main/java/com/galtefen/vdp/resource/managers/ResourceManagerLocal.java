/*
 * Local EJB access to resources: read by id in a named table or with their definition, saved,
 * deleted, definitions found by name in a catalog, and the protocol URIs an import kept resolved
 * afterwards.
 */
package com.galtefen.vdp.resource.managers;

import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.ResourceTable;

import javax.ejb.Local;

@Local
public interface ResourceManagerLocal {

	Resource getResource(Long id, String tableName);

	ResourceDefinition getResourceDefinitionByName(String name, Catalog catalog);

	ResourceTable saveResource(Resource resource);

	void deleteResource(Resource resource);

	Resource getResourceWithDefinition(Number id, ResourceDefinition definition);
	/**
	 * Resolves the protocol URIs an import kept, reporting each, and empties the cache.
	 */
	void updateProtocolUris(ResourceProtocolURICache cache, IReport report);
}
