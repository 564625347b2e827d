package com.galtefen.vdoc.ldap.managers;

import com.galtefen.vdoc.ldap.domain.LdapServer;

import javax.ejb.Local;

@Local
public interface LdapManagerLocal {

	/**
	 * @return the server of the host name (whatever its case) and port, null for none
	 */
	LdapServer getServerByNameAndPort(String name, Integer port);
}
