// Stand-in for the platform's LDAP server: host name, port, provider and security protocol of a synchronized server.
package com.galtefen.vdoc.ldap.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.ldap.entities.LdapServerEntity;

public class LdapServer extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public LdapServer(LdapServerEntity entity) {
		super(entity);
	}

	public LdapServer() {
		this(new LdapServerEntity());
		initialize();
	}

	public LdapServerEntity getEntity() {
		return (LdapServerEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	public void setName(String name) {
		getEntity().name = changed("name", getEntity().name, name);
	}

	public int getPort() {
		return getEntity().port;
	}

	public void setPort(int port) {
		getEntity().port = changed("port", getEntity().port, port);
	}

	public void setProvider(String provider) {
		getEntity().provider = changed("provider", getEntity().provider, provider);
	}

	public void setSecurityProtocol(String securityProtocol) {
		getEntity().securityProtocol = changed("securityProtocol", getEntity().securityProtocol, securityProtocol);
	}
}
