// Stand-in for the platform's catalog manager: finds the catalogs kept (those of workflows.xml).
package com.galtefen.vdp.catalog.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CatalogManagerBean implements CatalogManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	public Catalog getCatalog(long id) {
		return em.find(Catalog.class, id);
	}

	public Catalog getCatalogByName(String name, int type, Project project) {
		return em.createQuery("select c from Catalog c where c.name = :name and c.type = :type and c.project = :project", Catalog.class)
				.setParameter("name", name).setParameter("type", type).setParameter("project", project.getName()).getResultStream()
				.findFirst().orElse(null);
	}
}
