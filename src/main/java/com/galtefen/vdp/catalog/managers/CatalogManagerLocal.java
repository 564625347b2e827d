/*
 * Local EJB look-up of catalogs by id, by name and type within a project, or all of a project, and
 * saving of lists.
 */
package com.galtefen.vdp.catalog.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CatalogManagerLocal {

	Catalog getCatalog(long id);

	Catalog getCatalogByName(String name, int type, Project project);

	List<Catalog> getCatalogsByProject(Project project);

	/**
	 * Fully qualified because java.util.List is the imported List.
	 */
	void saveList(com.galtefen.vdp.lists.domain.List list);
}
