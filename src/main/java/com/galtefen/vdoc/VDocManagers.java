/*
 * A static registry that maps an interface type to the bean implementing it. register fills it,
 * and every typed getter reads it through get, which looks the bean up by the exact class key and
 * casts it.
 */
package com.galtefen.vdoc;

import com.galtefen.vdoc.core.managers.CoreManagerLocal;
import com.galtefen.vdoc.agent.managers.AgentManagerLocal;
import com.galtefen.vdoc.database.managers.DatabaseManager;
import com.galtefen.vdoc.directory.managers.DirectoryManagerLocal;
import com.galtefen.vdoc.engine.managers.EngineManagerLocal;
import com.galtefen.vdoc.ldap.managers.LdapManagerLocal;
import com.galtefen.vdoc.mailing.managers.MailingManagerLocal;
import com.galtefen.vdoc.project.managers.ProjectManagerLocal;
import com.galtefen.vdoc.quota.managers.QuotaManagerLocal;
import com.galtefen.vdoc.security.managers.SecurityManager;
import com.galtefen.vdoc.security.managers.SecurityTableManagerLocal;
import com.galtefen.vdoc.sso.managers.SsoManagerLocal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the managers (EJBs) the start deployed.
 */
public class VDocManagers {

	/**
	 * Entries are keyed by the exact Class passed to register, so a lookup by a supertype or
	 * subtype does not find them. The concurrent map lets register and get run on different
	 * threads.
	 */
	private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

	public static void register(Class<?> type, Object bean) {
		// A second registration for the same type replaces the first one.
		BEANS.put(type, bean);
	}

	public static <T> T get(Class<T> type) {
		// An unregistered type gives null, because casting null succeeds. A bean registered under
		// a type it does not implement throws ClassCastException here.
		return type.cast(BEANS.get(type));
	}

	public static DirectoryManagerLocal getDirectoryManager() { return get(DirectoryManagerLocal.class); }

	public static QuotaManagerLocal getQuotaManager() { return get(QuotaManagerLocal.class); }

	public static ProjectManagerLocal getProjectManager() { return get(ProjectManagerLocal.class); }

	public static SecurityManager getSecurityManager() { return get(SecurityManager.class); }

	public static MailingManagerLocal getMailingManager() { return get(MailingManagerLocal.class); }

	public static SsoManagerLocal getSsoManager() { return get(SsoManagerLocal.class); }

	public static CoreManagerLocal getCoreManager() { return get(CoreManagerLocal.class); }

	public static SecurityTableManagerLocal getSecurityTableManager() { return get(SecurityTableManagerLocal.class); }
	public static AgentManagerLocal getAgentManager() { return get(AgentManagerLocal.class); }

	public static DatabaseManager getDatabaseManager() { return get(DatabaseManager.class); }

	public static EngineManagerLocal getEngineManager() { return get(EngineManagerLocal.class); }
	public static LdapManagerLocal getLdapManager() { return get(LdapManagerLocal.class); }
}
