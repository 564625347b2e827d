/*
 * Holds one synchronization run: the server connection settings given to the constructor, the
 * organization and group definitions that callers add through the returned lists, and the external
 * ids of the users updated during the run.
 */
package com.galtefen.vdoc.ldap.beans;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A synchronization: the LDAP server, what to synchronize, and the users it updated.
 */
public class LDAPSynchro {

	private final String host;

	private final String port;

	private final String provider;

	private final String securityProtocol;

	private final boolean debug;

	private final List<LDAPOrganization> organizations = new ArrayList<LDAPOrganization>();

	private final List<LDAPGroup> groups = new ArrayList<LDAPGroup>();

	/**
	 * Being a set, it keeps an id added twice only once. The getters return this set and the lists
	 * themselves, so additions made through them land here.
	 */
	private final Set<String> updatedUserExternalIds = new HashSet<String>();

	public LDAPSynchro(String host, String port, String provider, String securityProtocol, boolean debug) {
		this.host = host;
		this.port = port;
		this.provider = provider;
		this.securityProtocol = securityProtocol;
		this.debug = debug;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getProvider() {
		return provider;
	}

	public String getSecurityProtocol() {
		return securityProtocol;
	}

	/**
	 * @return true when the report tells each step
	 */
	public boolean isDebug() {
		return debug;
	}

	public List<LDAPOrganization> getOrganizations() {
		return organizations;
	}

	public List<LDAPGroup> getGroups() {
		return groups;
	}

	public void addUpdatedUserExternalId(String externalId) {
		updatedUserExternalIds.add(externalId);
	}

	public Set<String> getUpdatedUserExternalIds() {
		return updatedUserExternalIds;
	}
}
