// Stand-in for the platform's LDAP manager: finds the stored LDAP servers.
package com.galtefen.vdoc.ldap.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.ldap.entities.LdapServerEntity;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class LdapManagerBean implements LdapManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	public LdapServer getServerByNameAndPort(String name, Integer port) {
		return em.createQuery("SELECT s FROM LdapServerEntity s WHERE LOWER(s.name) = :name AND s.port = :port", LdapServerEntity.class)
				.setParameter("name", name.toLowerCase()).setParameter("port", port).getResultStream().findFirst()
				.map(entity -> (LdapServer) BaseDomain.getDomainObject(entity)).orElse(null);
	}
}
