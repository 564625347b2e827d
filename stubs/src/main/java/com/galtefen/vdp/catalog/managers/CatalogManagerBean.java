// Stand-in for the platform's catalog manager: answers from the catalogs it holds (no project is deployed yet).
package com.galtefen.vdp.catalog.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Stateless;

@Stateless
public class CatalogManagerBean implements CatalogManagerLocal {

	private final List<Catalog> catalogs = new CopyOnWriteArrayList<Catalog>();

	public Catalog getCatalog(long id) {
		return catalogs.stream().filter(catalog -> catalog.getId().toLong() == id).findFirst().orElse(null);
	}

	public Catalog getCatalogByName(String name, int type, Project project) {
		return catalogs.stream().filter(catalog -> catalog.getName().equals(name) && catalog.getType() == type
				&& catalog.getProject().getName().equals(project.getName())).findFirst().orElse(null);
	}
}
