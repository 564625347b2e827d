/*
 * Local EJB view that lists all projects or finds one by name within a context.
 */
package com.galtefen.vdoc.project.managers;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ProjectManagerLocal {

	Project getProjectByName(String name, IContext context);

	List<Project> getProjects();
}
