// Stand-in for the platform's security manager: the permissions and authentication keys stored for a user.
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.entities.PermissionEntity;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class SecurityManagerBean implements SecurityManager {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	public QueryResult<Permission> getGenericPermissionsBySubject(String subjectUri) {
		return permissions(em.createQuery("SELECT p FROM PermissionEntity p WHERE p.subjectUri = :subjectUri",
				PermissionEntity.class).setParameter("subjectUri", subjectUri).getResultList());
	}

	public QueryResult<Permission> getPermissionsByType(User user, String type, boolean recurseChildren,
			int permissionLevel, Collection<Integer> flags) {
		TypedQuery<PermissionEntity> query = em.createQuery("SELECT p FROM PermissionEntity p WHERE p.subjectUri = :subjectUri"
				+ " AND p.flag IN :flags" + (type == null ? "" : " AND p.type = :type"), PermissionEntity.class)
				.setParameter("subjectUri", user.getProtocolURI()).setParameter("flags", flags);
		return permissions((type == null ? query : query.setParameter("type", type)).getResultList());
	}

	public void deleteAuthenticationKeys(User user) {
		em.createQuery("DELETE FROM AuthenticationKeyEntity k WHERE k.user = :user")
				.setParameter("user", user.getEntity()).executeUpdate();
	}

	private static QueryResult<Permission> permissions(List<PermissionEntity> entities) {
		return new QueryResult<Permission>(
				entities.stream().map(entity -> (Permission) BaseDomain.getDomainObject(entity)).collect(Collectors.toList()));
	}
}
