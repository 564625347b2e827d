/*
 * A typed facade over the same registry as VDocManagers. Every getter delegates to
 * VDocManagers.get, so services and managers share one map and one way of being registered.
 */
package com.galtefen.vdoc;

import com.galtefen.vdoc.agent.services.AgentService;
import com.galtefen.vdoc.connector.services.ConnectorServiceLocal;
import com.galtefen.vdoc.core.services.ConfigurationServiceLocal;
import com.galtefen.vdoc.directory.services.DirectoryServiceLocal;
import com.galtefen.vdoc.mailing.services.MailingServiceLocal;
import com.galtefen.vdoc.messaging.services.TriggerService;
import com.galtefen.vdoc.project.services.ProjectServiceLocal;
import com.galtefen.vdoc.sso.services.SsoServiceLocal;

/**
 * Hands out the services the start deployed (held by VDocManagers).
 */
public class VDocServices {

	public static <T> T get(Class<T> type) {
		// A type that was never registered gives null, the same as VDocManagers.get.
		return VDocManagers.get(type);
	}

	/**
	 * VDocServer.registerParts adds the user quota trigger through this getter, so the trigger
	 * service has to be registered before that step runs.
	 */
	public static TriggerService getTriggerService() { return get(TriggerService.class); }

	public static ConnectorServiceLocal getConnectorService() { return get(ConnectorServiceLocal.class); }

	public static SsoServiceLocal getSsoService() { return get(SsoServiceLocal.class); }

	public static MailingServiceLocal getMailingService() { return get(MailingServiceLocal.class); }

	public static DirectoryServiceLocal getDirectoryService() { return get(DirectoryServiceLocal.class); }

	public static AgentService getAgentService() { return get(AgentService.class); }
	public static ConfigurationServiceLocal getConfigurationService() { return get(ConfigurationServiceLocal.class); }

	public static ProjectServiceLocal getProjectService() { return get(ProjectServiceLocal.class); }
}
