// Stand-in for the platform's catalog manager and service: finds the catalogs kept (those of workflows.xml), by project and type.
package com.galtefen.vdp.catalog.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.catalog.services.CatalogServiceLocal;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CatalogManagerBean implements CatalogManagerLocal, CatalogServiceLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	public Catalog getCatalog(long id) {
		return em.find(Catalog.class, id);
	}

	public List<Catalog> getCatalogsByProject(Project project) {
		return em.createQuery("select c from Catalog c where c.project = :project order by c.id", Catalog.class)
				.setParameter("project", project.getName()).getResultList();
	}

	public List<Catalog> getCatalogsByTypeAndProject(IContext context, int type, Project project) {
		return em.createQuery("select c from Catalog c where c.type = :type and c.project = :project order by c.id", Catalog.class)
				.setParameter("type", type).setParameter("project", project.getName()).getResultList();
	}

	public void saveList(com.galtefen.vdp.lists.domain.List list) {
		if (list.getKey() == null) {
			em.persist(list);
		} else {
			em.merge(list);
		}
	}

	public Catalog getCatalogByName(String name, int type, Project project) {
		return em.createQuery("select c from Catalog c where c.name = :name and c.type = :type and c.project = :project", Catalog.class)
				.setParameter("name", name).setParameter("type", type).setParameter("project", project.getName()).getResultStream()
				.findFirst().orElse(null);
	}
}
