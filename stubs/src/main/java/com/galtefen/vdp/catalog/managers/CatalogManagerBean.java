// Stand-in for the platform's catalog manager: answers from the catalogs it holds (no project is deployed yet).
package com.galtefen.vdp.catalog.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CatalogManagerBean implements CatalogManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	private final List<Catalog> catalogs = new CopyOnWriteArrayList<Catalog>();

	public Catalog getCatalog(long id) {
		return catalogs.stream().filter(catalog -> catalog.getId().toLong() == id).findFirst().orElse(null);
	}

	public List<Catalog> getCatalogsByProject(Project project) {
		return em.createQuery("select c from Catalog c where c.project = :project order by c.id", Catalog.class)
				.setParameter("project", project.getName()).getResultList();
	}

	public void saveList(com.galtefen.vdp.lists.domain.List list) {
		if (list.getKey() == null) {
			em.persist(list);
		} else {
			em.merge(list);
		}
	}

	public Catalog getCatalogByName(String name, int type, Project project) {
		return catalogs.stream().filter(catalog -> catalog.getName().equals(name) && catalog.getType() == type
				&& catalog.getProject().getName().equals(project.getName())).findFirst().orElse(null);
	}
}
