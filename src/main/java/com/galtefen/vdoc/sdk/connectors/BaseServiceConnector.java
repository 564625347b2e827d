/*
 * Base class for a service connector: the engine hands it a service definition and a resource
 * through setUp, then calls init and execute. Subclasses implement execute and read the stored
 * definition and resource through the getters. The shared helpers supply the workflow module,
 * localized messages and ${name} expressions.
 */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.connector.domain.ConnectorDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A service connector: run by the process engine at an automatic step, on the step's resource, with the configuration
 * of its service definition.
 */
public abstract class BaseServiceConnector implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, like resource, so after deserialization both are null until setUp runs again.
	 */
	private transient ConnectorDefinition serviceDefinition;

	private transient IResource resource;

	/** called by the engine before init() */
	public void setUp(ConnectorDefinition serviceDefinition, IResource resource) {
		this.serviceDefinition = serviceDefinition;
		this.resource = resource;
	}

	public void init() {
	}

	public abstract int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception;

	public ConnectorDefinition getServiceDefinition() {
		return serviceDefinition;
	}

	public IResource getResource() {
		return resource;
	}

	public IWorkflowModule getWorkflowModule() {
		return BaseConnectorSupport.workflowModule();
	}

	public String getStaticString(String key) {
		return getStaticString(key, new String[0]);
	}

	public String getStaticString(String key, String[] parameters) {
		// A null language makes the shared helper fall back to the platform's default language.
		return BaseConnectorSupport.staticString(key, null, parameters);
	}

	/**
	 * Only the resource is read: each ${name} takes that resource's value as plain text, with no
	 * HTML escaping, and the context is not passed on.
	 */
	public String evaluateExpressions(String text, IContext context, IResource resource) {
		return BaseConnectorSupport.evaluate(text, resource, false);
	}
}
