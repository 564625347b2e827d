// Stand-in for a connection definition: a named, labelled connection of a connector for an organization
package com.galtefen.vdoc.connector.domain;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;

public class ConnectionDefinition implements IConnectionDefinition<Object> {

	private final String connectorName;

	private String name;

	private String label;

	private IOrganization organization;

	public ConnectionDefinition(String connectorName) {
		this.connectorName = connectorName;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public IOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(IOrganization organization) {
		this.organization = organization;
	}

	public void save() {
		VDocServices.getConnectorService().save(this);
	}

	private final java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
