/*
 * Opens a JNDI directory context when constructed, using the configured URL and, when a principal
 * is configured, simple bind credentials. getElements runs searches on that context and close
 * releases it, so callers construct, search, then close.
 */
package com.galtefen.vdoc.ldap.connectors;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A JNDI connection to the LDAP server of the configuration (ldap.url, ldap.principal, ldap.credentials).
 */
public class LDAPConnector {

	private final InitialDirContext context;

	public LDAPConnector() throws NamingException {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, ConfigurationHelper.getString("ldap.url"));
		String principal = ConfigurationHelper.getString("ldap.principal");
		// A missing or empty principal leaves the connection anonymous: no authentication entries
		// are set and ldap.credentials is never read.
		if (principal != null && !principal.isEmpty()) {
			environment.put(Context.SECURITY_AUTHENTICATION, "simple");
			environment.put(Context.SECURITY_PRINCIPAL, principal);
			environment.put(Context.SECURITY_CREDENTIALS, ConfigurationHelper.getString("ldap.credentials"));
		}
		// Creating the context contacts the server, so a bad URL or a rejected bind surfaces as a
		// NamingException from this constructor.
		context = new InitialDirContext(environment);
	}

	/**
	 * @return the entries below the base DN that match the filter
	 */
	public NamingEnumeration<SearchResult> getElements(SearchControls searchControls, String baseDn, String filter) throws NamingException {
		return context.search(baseDn, filter, searchControls);
	}

	public void close() throws NamingException {
		context.close();
	}
}
