package com.galtefen.vdp.resource.managers;

import com.galtefen.vdp.catalog.domain.Catalog;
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
}
