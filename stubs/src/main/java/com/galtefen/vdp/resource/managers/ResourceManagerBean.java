// Stand-in for the platform's resource manager: the resources and resource definitions kept through JPA.
package com.galtefen.vdp.resource.managers;

import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.ResourceTable;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class ResourceManagerBean implements ResourceManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	public Resource getResource(Long id, String tableName) {
		Resource resource = em.find(Resource.class, id);
		return resource != null && resource.getDefinition().getName().equals(tableName) ? resource : null;
	}

	public ResourceDefinition getResourceDefinitionByName(String name, Catalog catalog) {
		return catalog == null ? null
				: em.createQuery("select d from ResourceDefinition d where d.name = :name and d.catalog = :catalog", ResourceDefinition.class)
						.setParameter("name", name).setParameter("catalog", catalog).getResultStream().findFirst().orElse(null);
	}

	public ResourceTable saveResource(Resource resource) {
		resource.save();
		return resource.getResourceTable();
	}

	public void updateProtocolUris(ResourceProtocolURICache cache, IReport report) {
		cache.forEach((field, uris) -> report.addInfo(field + " : " + uris.replace("\n", ", ")));
		cache.clear();
	}

	public void deleteResource(Resource resource) {
		em.remove(em.contains(resource) ? resource : em.merge(resource));
	}

	public Resource getResourceWithDefinition(Number id, ResourceDefinition definition) {
		Resource resource = em.find(Resource.class, id.longValue());
		return resource != null && resource.getDefinition().getKey().equals(definition.getKey()) ? resource : null;
	}
}
