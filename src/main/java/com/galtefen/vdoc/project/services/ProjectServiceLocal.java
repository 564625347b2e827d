/*
 * Local EJB view that lists the projects as seen from a context.
 */
package com.galtefen.vdoc.project.services;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ProjectServiceLocal {

	List<Project> getProjects(IContext context);
}
