// Stand-in for the platform's security manager: authentication keys and permissions over the VDocPersistence unit
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.core.utils.HibernateUtils;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdoc.security.domain.AuthenticationKey;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.domain.SecurityIdentifier;
import com.galtefen.vdoc.security.entities.SecurityIdentifierEntity;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.ejb.Stateless;
import javax.persistence.Query;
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
	 * @return true when the user of the context holds the context's flag on the object
	 */
	public boolean checkPermission(Object object, IContext context) {
		return checkPermission(object, context.getUser(), ((SecurityContext) context).getFlag());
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

	/**
	 * @return the identifier of the type on the nearest object above the securable (ALL at last) holding one
	 */
	public SecurityIdentifier getParentSecurityIdentifier(Securable securable, String type) {
		type = objectType(securable, type);
		Securable parent = securable.getSecurityParent();
		SecurityIdentifier securityIdentifier = getSecurityIdentifierByObjectAndType(parent == null ? "ALL" : parent.getProtocolURI(), type);
		return securityIdentifier != null || parent == null ? securityIdentifier : getParentSecurityIdentifier(parent, type);
	}

	/**
	 * @return the permissions reaching the securable: its own (THIS) and those of its type inherited from above
	 */
	public List<Permission> getGenericPermissionsRecursively(Securable securable) {
		List<Permission> permissions = granting(getGenericPermissionsByObjectAndType(securable.getProtocolURI(), "THIS"));
		permissions.addAll(getGenericPermissionsInheritedByObjectAndTypeRecursively(securable, SecurityHelper.getObjectType(securable)));
		return permissions;
	}

	/**
	 * @return the permissions of the type set on the objects above the object, up to ALL or to the first object
	 *         holding a STOP of the type
	 */
	public List<Permission> getGenericPermissionsInheritedByObjectAndTypeRecursively(Object object, String type) {
		return object == null ? new ArrayList<Permission>() : inherited(((Securable) object).getSecurityParent(), objectType(object, type));
	}

	/**
	 * @return the permissions the securable inherited before its move
	 */
	public List<Permission> getOldParentGenericPermissionsInheritedByObjectAndTypeRecursively(Securable securable, String type) {
		return inherited(securable.getOldSecurityParent(), objectType(securable, type));
	}

	private List<Permission> inherited(Securable ancestor, String type) {
		QueryResult<Permission> permissions = getGenericPermissionsByObjectAndType(ancestor == null ? "ALL" : ancestor.getProtocolURI(), type);
		List<Permission> inherited = granting(permissions);
		if (ancestor != null && inherited.size() == permissions.size()) {
			inherited.addAll(inherited(ancestor.getSecurityParent(), type));
		}
		return inherited;
	}

	private static List<Permission> granting(List<Permission> permissions) {
		List<Permission> granting = new ArrayList<Permission>();
		for (Permission permission : permissions) {
			if (permission.getPermissionLevel() != -1) {
				granting.add(permission);
			}
		}
		return granting;
	}

	private static String objectType(Object object, String type) {
		return "THIS".equals(type) ? SecurityHelper.getObjectType(object) : type;
	}

	/**
	 * Sets the top parent path of the identifiers of the type below the path that had the old one.
	 */
	public void bulkUpdateSecurityIdentifierParentPath(String type, String securityPath, String oldTopParentSecurityPath, String newTopParentSecurityPath) {
		em.flush();
		Query query = em.createQuery("UPDATE SecurityIdentifierEntity s SET s.topParentSecurityPath = :newPath WHERE s.objectType = :type AND s.securityPath LIKE :path AND "
				+ (oldTopParentSecurityPath == null ? "s.topParentSecurityPath IS NULL" : "s.topParentSecurityPath = :oldPath"))
				.setParameter("newPath", newTopParentSecurityPath).setParameter("type", type).setParameter("path", securityPath + "%");
		if (oldTopParentSecurityPath != null) {
			query.setParameter("oldPath", oldTopParentSecurityPath);
		}
		query.executeUpdate();
		HibernateUtils.clearCache(em, SecurityIdentifierEntity.class, null);
	}

	/**
	 * @return the identifiers of the objects at and below the path (below it only when includeSelf is false)
	 */
	public List<SecurityIdentifier> getChildrenSecurityIdentifier(String securityPath, boolean includeSelf) {
		List<SecurityIdentifier> identifiers = new ArrayList<SecurityIdentifier>();
		for (SecurityIdentifierEntity entity : em.createQuery("SELECT s FROM SecurityIdentifierEntity s WHERE s.securityPath LIKE :path",
				SecurityIdentifierEntity.class).setParameter("path", securityPath + "%").getResultList()) {
			if (includeSelf || !securityPath.equals(entity.getSecurityPath())) {
				identifiers.add((SecurityIdentifier) BaseDomain.getDomainObject(entity));
			}
		}
		return identifiers;
	}

	/**
	 * @return the permissions of the identifiers of the object type set on objects below the definition (on the
	 *         definition too when includeParent)
	 */
	public QueryResult<Permission> getGenericPermissionsByIdentifierObjectTypeAndParent(String objectType, ResourceDefinition parent, boolean includeParent) {
		List<Permission> permissions = new ArrayList<Permission>();
		for (Permission permission : getGenericPermissionsByIdentifierObjectType(objectType)) {
			Object object = permission.getObject();
			if (object instanceof Securable && ((Securable) object).getSecurityPath().startsWith(parent.getSecurityPath())
					&& (includeParent || !parent.getProtocolURI().equals(permission.getObjectUri()))) {
				permissions.add(permission);
			}
		}
		return new QueryResult<Permission>(permissions);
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
