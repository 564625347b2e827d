package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.connector.domain.ConnectorDefinition;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A treatment connector: run by the process engine at an automatic step (execute), then once the step's transaction is
 * done (asyncExecute); T is the type of its connection to an outside system.
 */
public abstract class BaseTreatmentConnector<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient ConnectorDefinition treatmentDefinition;

	private transient IConnectionDefinition<T> connectionDefinition;

	private transient T connection;

	/** called by the engine before execute */
	public void setUp(ConnectorDefinition treatmentDefinition, IConnectionDefinition<T> connectionDefinition, T connection) {
		this.treatmentDefinition = treatmentDefinition;
		this.connectionDefinition = connectionDefinition;
		this.connection = connection;
	}

	public abstract int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance, Element customElement);

	public void asyncExecute(Element customElement) {
	}

	public ConnectorDefinition getTreatmentDefinition() {
		return treatmentDefinition;
	}

	public IConnectionDefinition<T> getConnectionDefinition() {
		return connectionDefinition;
	}

	public T getConnection() {
		return connection;
	}

	public IWorkflowModule getWorkflowModule() {
		return BaseConnectorSupport.workflowModule();
	}

	/** the default language of the platform */
	public String getLanguage() {
		return LocalizationMap.getDefaultLocal();
	}

	public String getStaticString(String key) {
		return getStaticString(key, new String[0]);
	}

	public String getStaticString(String key, String[] parameters) {
		return BaseConnectorSupport.staticString(key, getLanguage(), parameters);
	}

	public String evaluateExpressions(String text, IContext context, IWorkflowInstance workflowInstance, String language) {
		return BaseConnectorSupport.evaluate(text, workflowInstance, false);
	}

	/** html: the values are written as HTML text */
	public String evaluateExpressions(String text, IContext context, IWorkflowInstance workflowInstance, String language, boolean html) {
		return BaseConnectorSupport.evaluate(text, workflowInstance, html);
	}
}
