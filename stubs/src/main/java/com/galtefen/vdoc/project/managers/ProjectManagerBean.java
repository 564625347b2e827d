// Stand-in for the platform's project manager: answers from the projects it holds (none are deployed yet).
package com.galtefen.vdoc.project.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Stateless;

@Stateless
public class ProjectManagerBean implements ProjectManagerLocal {

	private final List<Project> projects = new CopyOnWriteArrayList<Project>();

	public List<Project> getProjects() {
		return projects;
	}

	public void saveProject(Project project) {
		projects.add(project);
	}

	public Project getProjectByName(String name, IContext context) {
		return projects.stream().filter(project -> project.getName().equals(name)).findFirst().orElse(null);
	}
}
