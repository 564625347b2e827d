// Stand-in for the platform's resource manager: keeps the resources saved and answers from the definitions it holds.
package com.galtefen.vdp.resource.managers;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.ResourceTable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.Stateless;

@Stateless
public class ResourceManagerBean implements ResourceManagerLocal {

	private final List<ResourceDefinition> definitions = new CopyOnWriteArrayList<ResourceDefinition>();

	private final Map<Long, Resource> resources = new ConcurrentHashMap<Long, Resource>();

	private final AtomicLong lastId = new AtomicLong();

	public Resource getResource(Long id, String tableName) {
		Resource resource = resources.get(id);
		return resource != null && resource.getDefinition().getName().equals(tableName) ? resource : null;
	}

	public ResourceDefinition getResourceDefinitionByName(String name, Catalog catalog) {
		return definitions.stream()
				.filter(definition -> definition.getName().equals(name) && definition.getCatalog().equals(catalog))
				.findFirst().orElse(null);
	}

	public ResourceTable saveResource(Resource resource) {
		ResourceTable table = resource.isPersistent() ? resource.getResourceTable()
				: new ResourceTable(lastId.incrementAndGet(), resource.getDefinition().getName());
		resources.put(table.getId(), resource);
		return table;
	}

	public void deleteResource(Resource resource) {
		resources.remove(resource.getResourceTable().getId());
	}
}
