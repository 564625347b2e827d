/*
 * A local EJB contract for storing connection definitions and looking them up by name, by category
 * name or all at once; the reads take the caller's context, the save does not.
 */
package com.galtefen.vdoc.connector.services;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import javax.ejb.Local;

/**
 * The connection definitions of the connectors.
 */
@Local
public interface ConnectorServiceLocal {

	public void save(ConnectionDefinition connectionDefinition);

	public ConnectionDefinition getConnectionDefinitionByName(IContext context, String name);

	public QueryResult<ConnectionDefinition> getConnectionDefinitions(IContext context);

	public QueryResult<ConnectionDefinition> getConnectionDefinitionsByCategoryName(IContext context, String categoryName);
}
