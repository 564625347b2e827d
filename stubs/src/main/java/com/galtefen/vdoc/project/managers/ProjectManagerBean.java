// Stand-in for the platform's project manager: the projects named by the catalogs kept.
package com.galtefen.vdoc.project.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.project.services.ProjectServiceLocal;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class ProjectManagerBean implements ProjectManagerLocal, ProjectServiceLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	public List<Project> getProjects() {
		return em.createQuery("select distinct c.project from Catalog c where c.project is not null order by c.project", String.class)
				.getResultStream().map(project -> new Project(project, project)).collect(Collectors.toList());
	}

	public List<Project> getProjects(IContext context) {
		return getProjects();
	}

	public Project getProjectByName(String name, IContext context) {
		return em.createQuery("select c.project from Catalog c where c.project = :name", String.class).setParameter("name", name)
				.getResultStream().findFirst().map(project -> new Project(project, project)).orElse(null);
	}
}
