// Stand-in for the platform's persisted LDAP server (the server directory objects were synchronized from).
package com.galtefen.vdoc.ldap.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import javax.persistence.Entity;

@Entity
public class LdapServerEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String name;

	public int port;

	public String provider;

	public String securityProtocol;
}
