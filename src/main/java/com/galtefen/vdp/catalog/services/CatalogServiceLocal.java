/*
 * Local EJB listing of the catalogs of one type in a project, as seen from a caller's context.
 */
package com.galtefen.vdp.catalog.services;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CatalogServiceLocal {

	List<Catalog> getCatalogsByTypeAndProject(IContext context, int type, Project project);
}
