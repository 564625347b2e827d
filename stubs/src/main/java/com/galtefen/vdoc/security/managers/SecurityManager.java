// Stand-in for the platform's security manager: authentication keys and permissions over the VDocPersistence unit
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.security.domain.AuthenticationKey;
import com.galtefen.vdoc.security.domain.Permission;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

@Stateless
public class SecurityManager extends BaseSecurityManagerBean {

	private static final long serialVersionUID = 1L;

	@Override
	public AuthenticationKey getAuthenticationByKey(String key) {
		return inTransaction(() -> super.getAuthenticationByKey(key));
	}

	public void deleteAuthenticationKeys(User user) {
		inTransaction(() -> {
			for (AuthenticationKey authenticationKey : getAuthenticationByUser(user)) {
				deleteAuthenticationKey(null, authenticationKey);
			}
			return null;
		});
	}

	public int deleteExpiredAuthenticationKeys() {
		return inTransaction(() -> em.createQuery("DELETE FROM AuthenticationKeyEntity k WHERE k.expirationDate < :now")
				.setParameter("now", new Date()).executeUpdate());
	}

	/**
	 * @return the permissions of the user (of any type when type is null) with one of the flags
	 */
	public List<Permission> getPermissionsByType(User user, String type, boolean inherited, int organizationFilterType, List<Integer> flags) {
		return inTransaction(() -> {
			TypedQuery<Object> query = em.createQuery("SELECT p FROM PermissionEntity p WHERE p.subjectUri = :subject"
					+ (type == null ? "" : " AND p.type = :type") + (flags == null ? "" : " AND p.flag IN :flags"), Object.class);
			query.setParameter("subject", user.getProtocolURI());
			if (type != null) {
				query.setParameter("type", type);
			}
			if (flags != null) {
				query.setParameter("flags", flags);
			}
			List<Permission> permissions = new ArrayList<Permission>();
			for (Object entity : query.getResultList()) {
				permissions.add((Permission) BaseDomain.getDomainObject((BaseEntity) entity));
			}
			return permissions;
		});
	}

	/**
	 * @return true when the user is the sysadmin or holds the flag on the object
	 */
	public boolean checkPermission(Object object, IUser user, int flag) {
		if (user == null || user.isSysadmin()) {
			return user != null;
		}
		return inTransaction(() -> !em.createQuery("SELECT p.id FROM PermissionEntity p WHERE p.objectUri = :object AND p.subjectUri = :subject AND p.flag = :flag")
				.setParameter("object", ProtocolURIHelper.getResourceUri(object))
				.setParameter("subject", ((User) user).getProtocolURI()).setParameter("flag", flag)
				.setMaxResults(1).getResultList().isEmpty());
	}

	/**
	 * @return true when the user holds one of the flags on the object
	 */
	public boolean checkPermissionFlag(Object object, IUser user, int[] flags) {
		for (int flag : flags) {
			if (checkPermission(object, user, flag)) {
				return true;
			}
		}
		return false;
	}

	private static <T> T inTransaction(Supplier<T> work) {
		TransactionHelper.beginTransaction();
		try {
			T result = work.get();
			TransactionHelper.commitTransaction();
			return result;
		} catch (RuntimeException e) {
			TransactionHelper.rollbackTransaction();
			throw e;
		}
	}
}
