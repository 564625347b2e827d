// Stand-in for the connector service: keeps the saved connection definitions, finds them by name and connector
package com.galtefen.vdoc.connector.services;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ejb.Singleton;

@Singleton
public class ConnectorServiceBean implements ConnectorServiceLocal {

	private final List<ConnectionDefinition> definitions = new CopyOnWriteArrayList<ConnectionDefinition>();

	public void save(ConnectionDefinition connectionDefinition) {
		if (!definitions.contains(connectionDefinition)) {
			definitions.add(connectionDefinition);
		}
	}

	public ConnectionDefinition getConnectionDefinitionByName(IContext context, String name) {
		return definitions.stream().filter(d -> name.equals(d.getName())).findFirst().orElse(null);
	}

	public QueryResult<ConnectionDefinition> getConnectionDefinitions(IContext context) {
		return new QueryResult<ConnectionDefinition>(definitions);
	}

	public QueryResult<ConnectionDefinition> getConnectionDefinitionsByCategoryName(IContext context, String categoryName) {
		return new QueryResult<ConnectionDefinition>(definitions.stream().filter(d -> categoryName.equals(d.getConnectorName()))
				.collect(Collectors.toList()));
	}
}
