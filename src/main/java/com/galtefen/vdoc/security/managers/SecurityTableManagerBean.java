package com.galtefen.vdoc.security.managers;

import com.galtefen.commons.utils.JDBCHelper;
import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.base.BaseManager;
import com.galtefen.vdoc.core.domain.DomainUtils;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdoc.core.managers.CoreManager;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdoc.security.classes.SecurityUtils;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.domain.SecurityIdentifier;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.ResourceTable;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.storage.map.StorageMap;
import com.galtefen.vdp.storage.schema.ColumnInteger;
import com.galtefen.vdp.storage.schema.ColumnKey;
import com.galtefen.vdp.storage.schema.ColumnLongVarChar;
import com.galtefen.vdp.storage.schema.ColumnSchema;
import com.galtefen.vdp.storage.schema.ColumnVarChar;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SQLQuery;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.view.request.ResourceRequestGenerator;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class SecurityTableManagerBean extends BaseManager implements SecurityTableManagerLocal, SecurityTableManagerRemote {
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(SecurityTableManager.class);
	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;
	/**
	 * Column names of every security table built by createSecurityTable; COLUMN_FLAG is a prefix,
	 * and the table gets flag0 to flag14 from it.
	 */
	public static String COLUMN_SECURITY_ID = "securityId";
	public static String COLUMN_SUBJECT_URI = "subjectUri";
	public static String COLUMN_PERMISSION_LEVEL = "permissionLevel";
	public static String COLUMN_PERMISSION_ID = "permissionId";
	public static String COLUMN_DYNAMIC_FILTER = "dynamicFilter";
	public static String COLUMN_ORGANIZATION_FILTER_PATH = "organizationPath";
	public static String COLUMN_LOCALIZATION_FILTER_PATH = "localizationPath";
	public static String COLUMN_FLAG = "flag";
	/**
	 * Upper bound on the number of placeholders put into one IN list by
	 * deleteSecurityPermissionsByIds; longer collections are split into chunks of this size.
	 */
	private static final int MAX_ITEMS_PER_IN = 100;

	

	/**
	 * Adds one permission to the security table of its object type. When no identifier exists yet
	 * for (objectUri, type), one is created and the storage rows and child identifiers are brought
	 * onto it. Otherwise the permission row is only inserted for the existing identifier and its
	 * children, or, for a STOP, the inherited rows are removed.
	 */
	public void applyScopePermission(Permission permission) {
		Securable securable = (Securable) permission.getObject();
		ResourceDefinition storageRD = getStorageResourceDefinition(permission);
		String tableName = getSecurityTable(permission);
		SecurityManager securityManager = VDocManagers.getSecurityManager();
		// Lookup by the permission's own type, so an instance permission is looked up under its
		// instance type and a generic one under its scope type.
		SecurityIdentifier securityIdentifier = securityManager.getSecurityIdentifierByObjectAndType(permission.getObjectUri(), permission.getType());
		// No security id for this object nor type, we need to create/inherit one.
		if (securityIdentifier == null) {
			// For a generic permission this checks whether the object also carries its own THIS
			// identifier. If it does, the securable's securityId is left alone at the end, because
			// the THIS identifier takes precedence in findSecurityIdOnSelf.
			SecurityIdentifier securityIdThis=permission.isInstanceType()?null:securityManager.getSecurityIdentifierByObjectAndType(permission.getObjectUri(), "THIS");
			Long securityId;
			String securityPath = securable == null ? null : securable.getSecurityPath();
			String objectType = permission.getType();
			if (permission.isInstanceType()) {
				objectType = SecurityHelper.getObjectType(securable);
			}
			// The new identifier inherits the top parent path of the nearest identifier above it,
			// so getChildrenSecurityId groups it with the identifiers that receive the same
			// replicated permissions.
			String topParentSecurityPath = null;
			if (securable != null) {
				SecurityIdentifier parentSecurityIdentifier = null;
				// An instance permission first looks for a generic identifier on the same object
				// under its concrete object type, and only falls back to the hierarchy parent when
				// there is none.
				if (permission.isInstanceType()) {
					parentSecurityIdentifier = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(permission.getObjectUri(),
							objectType);
				}
				if (parentSecurityIdentifier == null) {
					parentSecurityIdentifier = VDocManagers.getSecurityManager().getParentSecurityIdentifier(securable, objectType);
				}
				if (parentSecurityIdentifier != null) {
					topParentSecurityPath = parentSecurityIdentifier.getTopParentSecurityPath();
				}
			}
			// Saved before any rows are written, because its generated id is the securityId stored
			// in every row inserted below.
			securityIdentifier = new SecurityIdentifier(permission.getObjectUri(), permission.getType(), objectType, securityPath, topParentSecurityPath);
			securityIdentifier.saveNoEvents();
			securityId = securityIdentifier.getId().toLong();
			// The inherited generic permissions are copied first so the object keeps what it had
			// through its parent. The new identifier replaces the parent's for this object, so
			// without these copies the object would lose them.
			if (permission.isInstanceType()) {
				// When permission is an instance we need to replicate all parent perm with the new security id first.
				for (Permission parentPermission : (List<Permission>) (List) VDocManagers.getSecurityManager().getGenericPermissionsRecursively((Securable) permission.getObject())) {
					insertSecurityPermission(tableName, securityIdentifier.getId().toLong(), parentPermission);
				}

				// A STOP permission removes the inherited permissions
				if (permission.getPermissionLevel() == -1) {
					stopScopePermission(permission, securityIdentifier);
				}

			} else { // Generic type
				// Replicate all parent type
				for (Permission parentPermission : VDocManagers.getSecurityManager().getGenericPermissionsInheritedByObjectAndTypeRecursively(
						permission.getObject(), permission.getType())) {
					insertSecurityPermission(tableName, securityId, parentPermission);
				}

				// Replicate on hierarchies.
				// New security id is created need to update all child items
				// we first retrieve old security id to limit the update to the items still using it.
				Long oldSecurityId = findSecurableSecurityId(securable, permission.getType(), false);
				// Runs after the identifier exists and before the permission is inserted. It
				// rewrites storage rows under securityPath whose securityId is the old parent id
				// or null to the new id, so those rows read the new table rows right away.
				setNewSecurityIdRecursively(storageRD, securable, securityPath, permission.getType(), securityId, oldSecurityId, true);

				// Add the permission on the item and its childs
				if (permission.getPermissionLevel() == -1) {
					stopScopePermission(permission, securityIdentifier);
				} else {
					insertSecurityPermission(tableName, securityId, permission);
					// Replicate on all children
					replicateSecurityPermissionOnAllChildren(tableName, securityIdentifier, permission);
				}
			}
			// Skipped when securable is null, and for a generic type also when a THIS identifier
			// exists, as described above.
			if (securable != null && securityIdThis==null) {				
				securable.setSecurityId(securityId);
				securable.saveSecurityInfos();
			}
		} else {
			// Security id for this type or object already exists, we just need to add the permission and replicate it to all children.
			Long securityId = securityIdentifier.getId().toLong();
			if (permission.getPermissionLevel() == -1) {
				stopScopePermission(permission, securityIdentifier);
			} else {
				insertSecurityPermission(tableName, securityId, permission);
				replicateSecurityPermissionOnAllChildren(tableName, securityIdentifier, permission);
			}
		}
	}

	/**
	 * A STOP permission is left unchanged, since it has no rows of its own to update. When the
	 * type differs from the previous type, the rows live under another identifier and maybe
	 * another table, so the permission is fully deleted under the old type and reapplied.
	 * Otherwise every row carrying this permission id is rewritten in place.
	 */
	public void updateScopePermission(Permission permission) {
		if (permission.getPermissionLevel() == -1) {
			return;
		}
		if (!ObjectUtils.equals(permission.getType(), permission.getPreviousType())) {
			// The scope <-> level combo has changes, delete previous and subsequent permission and reapply the new scope permission
			deleteScopePermission(permission);
			applyScopePermission(permission);
			return;
		}	
		updateSecurityPermission(getSecurityTable(permission), permission);
	}

	/**
	 * Removes from this object and from the child identifiers in its group all the rows copied
	 * from inherited generic permissions. It then makes this object the top parent of the
	 * identifiers below it, so later copies from above no longer reach them.
	 */
	private void stopScopePermission(Permission permission, SecurityIdentifier currentSecurityIdentifier) {
		Securable securable = (Securable) permission.getObject();
		String tableName = getSecurityTable(permission);

		// Get inherited generic permission for this object and object type.
		// Remove them for this object and its children.
		List<Long> parentIdsToStop = new ArrayList<Long>();
		// Only the ids are kept, because rows are deleted by the pair (permissionId IN ...,
		// securityId IN ...).
		for (Permission parentPerm : VDocManagers.getSecurityManager().getGenericPermissionsInheritedByObjectAndTypeRecursively(securable, permission.getType())) {
			parentIdsToStop.add(parentPerm.getId().toLong());
		}
		// The children are collected with the current top parent path, before
		// bulkUpdateSecurityIdentifierParentPath changes it, because afterwards this query would
		// no longer match them. The returned list is mutable, so the object's own id can be added
		// to it.
		Collection<Long> securityIds = getChildrenSecurityId(tableName, securable, permission.getType(), currentSecurityIdentifier.getTopParentSecurityPath());
		securityIds.add(currentSecurityIdentifier.getId().toLong());
		// If either collection is empty, nothing is deleted; for example, with no inherited
		// permissions the call returns at once.
		deleteSecurityPermissionsByIds(tableName, parentIdsToStop, securityIds);

		// Update the top parent path of the security identifiers below this object
		VDocManagers.getSecurityManager().bulkUpdateSecurityIdentifierParentPath(permission.getType(), securable.getSecurityPath(),
				currentSecurityIdentifier.getTopParentSecurityPath(), securable.getSecurityPath());
	}

	/**
	 * Works with the previous type throughout, because when called from updateScopePermission the
	 * permission already carries its new type, while its rows and identifier still belong to the
	 * old one.
	 */
	public void deleteScopePermission(Permission permission) {
		Securable securable = (Securable) permission.getObject();
		String previousType = permission.getPreviousType();
		// A null result means the type has no storage resource definition, and
		// setNewSecurityIdRecursively then resolves the table from the type's class.
		ResourceDefinition storageRD = (ResourceDefinition) ProtocolURIHelper.getResource(previousType);
		String tableName = getPreviousSecurityTable(permission);
		SecurityIdentifier securityIdentifier = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(permission.getObjectUri(), previousType);

		// Removing a STOP permission restores the inherited permissions on this object and its children.
		if (permission.getPermissionLevel() == -1) {
			// The parent's top path becomes the new top path of this object's identifiers, which
			// puts them back in the inheriting group.
			SecurityIdentifier parentIdentifier = VDocManagers.getSecurityManager().getParentSecurityIdentifier(securable, permission.getType());
			String newParentIdentifierPath = parentIdentifier == null ? null : parentIdentifier.getTopParentSecurityPath();

			if (securityIdentifier == null) {
				log.error("Cannot find security identifier when removing STOP permission");
			} else {
				VDocManagers.getSecurityManager().bulkUpdateSecurityIdentifierParentPath(permission.getType(), securable.getSecurityPath(),
						securityIdentifier.getTopParentSecurityPath(), newParentIdentifierPath);
				// Fetched again because the bulk update changed the stored top parent path, and
				// the children query below must use the new value.
				securityIdentifier = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(permission.getObjectUri(), permission.getType());
				// The children are read with the restored top path, so they are exactly the
				// identifiers that should get the inherited rows back.
				Collection<Long> childrenIds = getChildrenSecurityId(tableName, securable, permission.getType(), securityIdentifier.getTopParentSecurityPath());
				// Add parent's permission
				for (Permission parentPermission : VDocManagers.getSecurityManager().getGenericPermissionsInheritedByObjectAndTypeRecursively(
						permission.getObject(), permission.getType())) {
					insertSecurityPermission(tableName, securityIdentifier.getId().toLong(), parentPermission);

					// Add it also on children
					for (Long childSecurityId : childrenIds) {
						// The object's own identifier already got the row two lines up. A second
						// insert with the same (securityId, permissionId) key would break the
						// primary key.
						if (!childSecurityId.equals(securityIdentifier.getId().toLong())) {
							insertSecurityPermission(tableName, childSecurityId, parentPermission);
						}
					}
				}
			}
		}
		// A STOP permission writes no rows of its own, so only other levels are deleted by
		// permission id.
		Long permissionId = permission.getId().toLong();

		// Delete permission
		if (permission.getPermissionLevel() != -1) {
			deleteSecurityPermissionsByPermissionId(tableName, permissionId);
		}

		// Is there still another permission remaining for this object and type ?
		List<Permission> permissions = VDocManagers.getSecurityManager().getGenericPermissionsByObjectAndType(permission.getObjectUri(), previousType).list();
		// The permission being deleted is removed from the list, so only the other permissions on
		// this object and previous type count.
		permissions.remove(permission);
		// When the identifier is no longer used by any permission, its rows and the identifier
		// itself are dropped. The object and the storage rows under it then fall back to the id
		// inherited from the parents.
		if (permissions.isEmpty() && securityIdentifier != null) {			
			Long oldSecurityId = securityIdentifier.getId().toLong();
			deleteSecurityPermissionsBySecurityId(tableName, oldSecurityId);
			securityIdentifier.delete();
			String objectType = previousType;
			// A THIS identifier is keyed by the literal type "THIS", so the parent lookup needs
			// the object's real type instead.
			if ("THIS".equals(previousType)) {
				objectType = SecurityHelper.getObjectType(securable);
			}
			// includeSelf is false because the object's own identifier has just been deleted; the
			// lookup starts at the security parent.
			Long newSecurityId = findSecurableSecurityId(securable, objectType, false);
			if ("THIS".equals(previousType)) {
				securable.setSecurityId(newSecurityId);
				securable.saveSecurityInfos();
			} else {
				// The object's id is replaced only if it pointed at the deleted identifier. An
				// object whose id came from a THIS identifier keeps it.
				if (securable != null && ObjectUtils.equals(securable.getSecurityId(), oldSecurityId)) {
					securable.setSecurityId(newSecurityId);
					securable.saveSecurityInfos();
				}
				String securityPath = securable == null ? null : securable.getSecurityPath();
				// Storage rows under the path that used the old id, or had none, move to the
				// inherited id; newSecurityId may be null when no ancestor has an identifier.
				setNewSecurityIdRecursively(storageRD, securable, securityPath, securityIdentifier.getObjectType(), newSecurityId, oldSecurityId, true);
			}
		}
	}

	/**
	 * Returns null when the permission type is not a resource definition URI, which makes the
	 * storage table be resolved from a class name instead.
	 */
	private ResourceDefinition getStorageResourceDefinition(Permission permission) {
		return (ResourceDefinition) ProtocolURIHelper.getResource(permission.getType());
	}

	/**
	 * Instance permissions live in the table of the object's concrete type; generic ones live in
	 * the table of the scope type they name.
	 */
	private String getSecurityTable(Permission permission) {
		if (permission.isInstanceType()) {
			return SecurityHelper.getSecurityTableName(SecurityHelper.getObjectType(permission.getObject()));
		} else {
			return SecurityHelper.getSecurityTableName(permission.getType());
		}
	}

	/**
	 * Same rule as getSecurityTable, applied to the previous type, where "THIS" marks an instance
	 * permission.
	 */
	private String getPreviousSecurityTable(Permission permission) {
		if (permission.getPreviousType().equals("THIS")) {
			return SecurityHelper.getSecurityTableName(SecurityHelper.getObjectType(permission.getObject()));
		} else {
			return SecurityHelper.getSecurityTableName(permission.getPreviousType());
		}

	}

	/**
	 * Rewrites securityId in the storage table of a type for every row under the securable's path
	 * whose current id matches. The table is the resource definition's data table, or else the
	 * mapped table of the class named by type (or of the securable's own class when type is null).
	 * When no table name can be found, nothing happens.
	 */
	private void setNewSecurityIdRecursively(ResourceDefinition storageRD, Securable securable, String securityPath, String type, Long securityId,
			Long oldSecurityId, boolean includeNullIds) {
		Connection connection = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;
		try {
			connection = SQL.getConnection();
			String tableName;
			if (storageRD != null) {
				tableName = storageRD.getDataTableName();
			} else {
				try {
					// Any Resource subclass is stored in the ResourceTable table, so its mapped
					// table name is taken from that class.
					Class<?> domainClass = type != null ? Class.forName(type) : securable.getClass();
					if (Resource.class.isAssignableFrom(domainClass)) {
						domainClass = com.galtefen.vdp.resource.domain.ResourceTable.class;
					}
					tableName = EJBUtils.getTableName(domainClass);
					// Pending entity changes for the class are flushed before the raw SQL below
					// reads and updates the same table.
					VDocManagers.getCoreManager().flush("VDocPersistence", true, DomainUtils.getEntityClass(domainClass));
				} catch (Exception e) {
					throw new FatalException(e);
				}
			}
			if (tableName == null) {
				return;
			}
			// The clause starts inside a bracket that the format strings below open with "( ", so
			// the OR part stays grouped apart from the path condition.
			String whereClause = buildWhereClause(securable, oldSecurityId, includeNullIds);
			// Cached directory entities would keep their old securityId after an UPDATE done
			// outside the ORM, so their ids are selected first and evicted from the Hibernate
			// cache.
			if (securable != null && DirectoryObject.class.isAssignableFrom(securable.getClass())) {
				psSelect = connection.prepareStatement(String.format("SELECT ID FROM %s WHERE ( %s", tableName, whereClause));
				prepareSelectParameter(securable, securityPath, oldSecurityId, psSelect);
				ResultSet resultSet = psSelect.executeQuery();
				CoreManager coreManager = VDocManagers.getCoreManager();
				while (resultSet.next()) {
					coreManager.clearHibernateCache(securable.getClass(), resultSet.getLong("ID"));
				}
			}

			// The new id is the first placeholder; prepareUpdateParameters binds it at index 1 and
			// the WHERE parameters after it.
			String sqlUpdate = String.format("UPDATE %s SET %s = ? WHERE ( %s", tableName, "securityId", whereClause);
			psUpdate = connection.prepareStatement(sqlUpdate);
			prepareUpdateParameters(securable, securityPath, securityId, oldSecurityId, psUpdate);
			psUpdate.executeUpdate();
		} catch (SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(psUpdate);
			SQL.closeStatement(psSelect);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Builds the part after "( ". Example with includeNullIds true, oldSecurityId 42 and a
	 * securable: "securityId IS NULL OR securityId = ? ) AND securityPath LIKE ?". With
	 * includeNullIds false and oldSecurityId 42: "securityId = ? ) AND securityPath LIKE ?". When
	 * oldSecurityId is null, the IS NULL test is always present.
	 */
	private String buildWhereClause(Securable securable, Long oldSecurityId, boolean includeNullIds) {
		String whereClause = "";
		if (includeNullIds || oldSecurityId == null) {
			whereClause += "securityId IS NULL";
		}
		if (includeNullIds && oldSecurityId != null) {
			whereClause += " OR ";
		}
		if (oldSecurityId != null) {
			whereClause += "securityId = ?";
		}
		// Closes the bracket opened by the caller's format string, so the path condition applies
		// to both alternatives.
		whereClause += " )";
		if (securable != null) {
			whereClause += " AND securityPath LIKE ?";
		}
		return whereClause;
	}

	/**
	 * Binds in the same order that buildWhereClause emits placeholders: the new id (or NUMERIC
	 * null), the old id if there is one, then the path prefix pattern. Example: ids 7 and 42 with
	 * path "/a/" bind 7, 42, "/a/%".
	 */
	private void prepareUpdateParameters(Securable securable, String securityPath, Long securityId, Long oldSecurityId, PreparedStatement psUpdate)
			throws SQLException {
		int parameterIndex = 1;
		if (securityId == null) {
			psUpdate.setNull(parameterIndex, Types.NUMERIC);
		} else {
			psUpdate.setLong(parameterIndex, securityId);
		}
		++parameterIndex;
		if (oldSecurityId != null) {
			psUpdate.setLong(parameterIndex, oldSecurityId);
			++parameterIndex;
		}
		if (securable != null) {
			psUpdate.setString(parameterIndex, securityPath + "%");
		}
	}

	/**
	 * Same as prepareUpdateParameters without the SET value, so numbering starts at the old id, or
	 * at the path when the old id is null.
	 */
	private void prepareSelectParameter(Securable securable, String securityPath, Long oldSecurityId, PreparedStatement psSelect) throws SQLException {
		int parameterIndexSelect = 1;
		if (oldSecurityId != null) {
			psSelect.setLong(parameterIndexSelect, oldSecurityId);
			++parameterIndexSelect;
		}
		if (securable != null) {
			psSelect.setString(parameterIndexSelect, securityPath + "%");
		}
	}
	
	/**
	 * Convenience overload with isParent false, so a security id on the object itself is only
	 * found when type is the object's own type.
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public Long findSecurableSecurityId(Securable securable, String type, boolean includeSelf) {
		return findSecurableSecurityId(securable, type, includeSelf,false);
	}

	/**
	 * Returns the security id that applies to the securable for a type. With includeSelf set, the
	 * object's own identifiers are tried first. Otherwise it climbs the security parents and
	 * returns the first identifier found for (parent URI, type), using "ALL" as the URI above the
	 * root. It returns null when the securable is null or nothing is found up to the top.
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public Long findSecurableSecurityId(Securable securable, String type, boolean includeSelf,boolean isParent) {
		if (securable == null) {
			return null;
		}
		if (includeSelf) {
			Optional<Long> securityId=findSecurityIdOnSelf(securable, type,isParent);
			if(securityId.isPresent()) {
				return securityId.get();
			}
		}
		Securable parent = securable.getSecurityParent();
		// "ALL" is the object URI of permissions given at the root scope, which is checked once
		// the chain ends.
		String protocolURI = parent == null ? "ALL" : parent.getProtocolURI();
		SecurityIdentifier securityIdentifier = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(protocolURI, type);
		if (securityIdentifier != null) {
			return securityIdentifier.getId().toLong();
		} else {
			// Recurses with includeSelf false, so each ancestor is tried only by its own parent's
			// identifier; a null parent ends the recursion with null.
			return findSecurableSecurityId(parent, type, false);
		}
	}
	
	/**
	 * For the object's own type, a THIS identifier wins over a generic one on the same object. For
	 * another type, the object's identifier for that type is used only when isParent is set, for
	 * example a resource definition holding the identifier for its stored resources.
	 */
	private Optional<Long> findSecurityIdOnSelf(Securable securable, String type,boolean isParent) {
		SecurityManager securityManager = VDocManagers.getSecurityManager();
		String securableUri = ProtocolURIHelper.getResourceUri(securable);
		// type must not be null here; a null type would throw on equals.
		if (type.equals(SecurityHelper.getObjectType(securable))) {
			SecurityIdentifier securityId = securityManager.getSecurityIdentifierByObjectAndType(securableUri, "THIS");
			if (securityId != null) {
				return Optional.of(securityId.getId().toLong());
			} else {
				securityId = securityManager.getSecurityIdentifierByObjectAndType(securableUri, type);
				if (securityId != null) {
					return Optional.of(securityId.getId().toLong());
				}
			}
		}else if(isParent){
			// Reached only for a type other than the object's own, when the caller asked to treat
			// the object as the parent of that type.
			SecurityIdentifier securityId = securityManager.getSecurityIdentifierByObjectAndType(securableUri, type);
			if (securityId != null) {
				return Optional.of(securityId.getId().toLong());
			}
		}
		return Optional.empty();
	}

	/**
	 * Like findSecurableSecurityId without includeSelf, but it starts from the parent the
	 * securable had before it moved. Above that parent it follows the current chain, so the result
	 * is the id the object had before the move.
	 */
	protected Long findOldSecurableSecurityId(Securable securable, String type) {
		if (securable == null) {
			return null;
		}
		Securable parent = securable.getOldSecurityParent();
		String protocolURI = parent == null ? "ALL" : parent.getProtocolURI();
		SecurityIdentifier securityIdentifier = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(protocolURI, type);
		if (securityIdentifier != null) {
			return securityIdentifier.getId().toLong();
		} else {
			return findSecurableSecurityId(parent, type, false);
		}
	}

	/**
	 * Lists the security ids that hold a row for the permission in the given table; the list is
	 * empty when there are none.
	 */
	public List<Long> findSecurityIdsByPermission(String tableName, Long permissionId) {
		List<Long> ret = new ArrayList<Long>();
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = SQL.getConnection();
			SQLQuery query = new SQLQuery(tableName, COLUMN_SECURITY_ID);
			query.addConstraint(COLUMN_PERMISSION_ID, "=", permissionId, Types.NUMERIC);
			ps = SQL.select(connection, query);
			rs = ps.executeQuery();
			while (rs.next()) {
				ret.add(rs.getLong(1));
			}
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		} 
		return ret;
	}

	/**
	 * Creates the security table only when it is missing, so calling it again for an existing
	 * table does nothing.
	 */
	public void createSecurityTable(ITableCreation tableObject) {
		Connection connection = null;
		try {
			connection = SQL.getConnection();
			if (!JDBCHelper.isTableExists(connection, tableObject.getSecurityTableName())) {
				List<ColumnSchema> collectionColumns = new ArrayList<ColumnSchema>();
				collectionColumns.add(new ColumnKey(COLUMN_SECURITY_ID));
				collectionColumns.add(new ColumnKey(COLUMN_PERMISSION_ID));
				collectionColumns.add(new ColumnVarChar(COLUMN_SUBJECT_URI));
				collectionColumns.add(new ColumnInteger(COLUMN_PERMISSION_LEVEL, Types.INTEGER));
				collectionColumns.add(new ColumnInteger(COLUMN_DYNAMIC_FILTER, Types.INTEGER));
				collectionColumns.add(new ColumnLongVarChar(COLUMN_ORGANIZATION_FILTER_PATH));
				collectionColumns.add(new ColumnLongVarChar(COLUMN_LOCALIZATION_FILTER_PATH));
				// Fifteen flag columns, flag0 to flag14, matching the indexes written by
				// fillSecurityFlags.
				for (int i = 0; i < 15; i++) {
					collectionColumns.add(new ColumnInteger(COLUMN_FLAG + i, Types.INTEGER));
				}
				// The composite key allows only one row per permission per identifier, so
				// inserting the same pair twice fails and surfaces as FatalException.
				List<String> primaryKeys = Arrays.asList(new String[] { COLUMN_SECURITY_ID, COLUMN_PERMISSION_ID });

				String sql = SQL.getDriver().createTable(tableObject.getSecurityTableName(), collectionColumns, primaryKeys, 1);
				SQL.executeQueryInNewConnection(sql, new Object[0]);

				// The index name is built from the table object's id, so it is different for each
				// security table.
				List<String> index = Arrays.asList(new String[] { COLUMN_SUBJECT_URI, COLUMN_SECURITY_ID, COLUMN_PERMISSION_LEVEL, COLUMN_DYNAMIC_FILTER });
				SQL.executeQueryInNewConnection(
						SQL.getDriver().createIndexSimple(tableObject.getSecurityTableName(), "v_secidx_" + tableObject.getId(), index), new Object[0]);
			}
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Writes one row linking the permission to a security id, with its subject, level, structure
	 * filters and flags. During an import with no table name, it returns without writing anything.
	 */
	public void insertSecurityPermission(String tableName, Long securityId, Permission permission) {
		if (permission.isImporting() && tableName == null) {
			return;
		}
		StorageMap values = new StorageMap();
		values.putLong(COLUMN_SECURITY_ID, securityId);
		values.putVarChar(COLUMN_SUBJECT_URI, permission.getSubjectUri());
		values.putInteger(COLUMN_PERMISSION_LEVEL, permission.getPermissionLevel());
		values.putLong(COLUMN_PERMISSION_ID, permission.getId().toLong());
		fillStructureFilters(values, permission);
		fillSecurityFlags(values, permission);
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			ps = SQL.insert(connection, tableName, values);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Inserts the permission for every identifier in the same top parent group under the object's
	 * path, skipping the object's own identifier, which the caller has already filled.
	 */
	private void replicateSecurityPermissionOnAllChildren(String tableName, SecurityIdentifier securityIdentifier, Permission permission) {
		for (Long childSecurityId : getChildrenSecurityId(tableName, (Securable) permission.getObject(), permission.getType(),
				securityIdentifier.getTopParentSecurityPath())) {
			if (!childSecurityId.equals(securityIdentifier.getId().toLong())) {
				insertSecurityPermission(tableName, childSecurityId, permission);
			}
		}
	}

	/**
	 * Reads the SecurityIdentifier table for identifiers of the type whose securityPath starts
	 * with the securable's path and whose top parent path equals the given one. A null top path
	 * matches only rows with a null top path. Without a securable, no path condition is added.
	 */
	private Collection<Long> getChildrenSecurityId(String tableName, Securable securable, String type, String topParentSecurityPath) {
		Collection<Long> securityIds = new ArrayList<Long>();
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = SQL.getConnection();
			StringBuilder sql = new StringBuilder("SELECT id FROM ");
			sql.append(EJBUtils.getTableName(SecurityIdentifier.class));
			sql.append(" WHERE objectType = ? ");
			if (securable != null) {
				sql.append(" AND securityPath LIKE ?");
			}
			// Identifiers cut off by a STOP carry a different top parent path, so this equality
			// keeps them out of the result.
			if (topParentSecurityPath != null) {
				sql.append(" AND topParentSecurityPath = ?");
			} else {
				sql.append(" AND topParentSecurityPath IS NULL");
			}
			int parameterIndex = 1;
			ps = connection.prepareStatement(sql.toString());
			ps.setString(parameterIndex++, type);
			if (securable != null) {
				ps.setString(parameterIndex++, securable.getSecurityPath() + "%");
			}
			if (topParentSecurityPath != null) {
				ps.setString(parameterIndex++, topParentSecurityPath);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				securityIds.add(rs.getLong(1));
			}
			return securityIds;
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Filter type 1 stores the filter's exact path; type 2 stores the path followed by "%" so that
	 * it matches the whole subtree; organization type 3 stores no path and sets dynamicFilter to
	 * 1. Any other value leaves the path null and dynamicFilter 0. Example: organization filter
	 * type 2 with path "/o/7/" stores "/o/7/%".
	 */
	private void fillStructureFilters(StorageMap values, Permission permission) {
		int dynamicFilter = 0;
		String orgaPath = null;
		// The organization filter is read only for types 1 and 2, where it must not be null.
		if (permission.getOrganizationFilterType() == 1) {
			orgaPath = permission.getOrganizationFilter().getSecurityPath();
		} else if (permission.getOrganizationFilterType() == 2) {
			orgaPath = permission.getOrganizationFilter().getSecurityPath() + "%";
		} else if (permission.getOrganizationFilterType() == 3) {
			dynamicFilter = 1;
		}
		values.putInteger(COLUMN_DYNAMIC_FILTER, dynamicFilter);
		values.putVarChar(COLUMN_ORGANIZATION_FILTER_PATH, orgaPath);

		String locaPath = null;
		if (permission.getLocalizationFilterType() == 1) {
			locaPath = permission.getLocalizationFilter().getSecurityPath();
		} else if (permission.getLocalizationFilterType() == 2) {
			locaPath = permission.getLocalizationFilter().getSecurityPath() + "%";
		}
		values.putVarChar(COLUMN_LOCALIZATION_FILTER_PATH, locaPath);
	}

	/**
	 * Writes 1 to flagN for each index N in the permission's flags and 0 for every other index, so
	 * every flag column is set. Example: flags {0, 3} give flag0=1, flag3=1 and 0 for the other
	 * thirteen. Indexes outside 0 to 14 are not stored.
	 */
	private void fillSecurityFlags(StorageMap values, Permission permission) {
		Collection<Integer> flags = permission.getFlags();
		for (int i = 0; i < 15; i++) {
			values.putInteger(COLUMN_FLAG + i, flags.contains(new Integer(i)) ? 1 : 0);
		}
	}

	/**
	 * Rewrites subject, level, filters and flags on every row of the table with this permission
	 * id, whatever its security id; the key columns are not changed.
	 */
	private void updateSecurityPermission(String tableName, Permission permission) {
		StorageMap values = new StorageMap();		
		values.putVarChar(COLUMN_SUBJECT_URI, permission.getSubjectUri());
		values.putInteger(COLUMN_PERMISSION_LEVEL, permission.getPermissionLevel());
		fillStructureFilters(values, permission);
		fillSecurityFlags(values, permission);
		StorageMap keys = new StorageMap();
		// The key is only the permission id, so the update reaches the row on the object and all
		// the copies made for child identifiers.
		keys.putLong(COLUMN_PERMISSION_ID, permission.getId().toLong());
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			ps = SQL.update(connection, tableName, values, keys);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Deletes every row of the permission in the table, including the copies on child identifiers.
	 */
	private void deleteSecurityPermissionsByPermissionId(String tableName, Long permissionId) {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			StorageMap keys = new StorageMap();
			keys.putLong(COLUMN_PERMISSION_ID, permissionId);
			ps = SQL.delete(connection, tableName, keys);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Deletes rows matching both id lists. A null collection drops its IN condition, while an
	 * empty one deletes nothing. Lists longer than MAX_ITEMS_PER_IN are split: with 250 permission
	 * ids, two recursive calls handle 100 each, and this call keeps the last 50.
	 */
	private void deleteSecurityPermissionsByIds(String tableName, Collection<Long> permissionIds, Collection<Long> securityIds) {
		// An empty IN list would be invalid SQL and could match nothing anyway, so the call
		// returns early.
		if ((permissionIds != null && permissionIds.isEmpty()) || (securityIds != null && securityIds.isEmpty())) {
			return;
		}
		// Each recursive call gets a chunk of at most 100 permission ids with the full security id
		// list, which that call splits again if needed.
		if ((permissionIds != null && permissionIds.size() > MAX_ITEMS_PER_IN)) {
			List<Long> bigCollection = new ArrayList<Long>(permissionIds);
			while (bigCollection.size() > MAX_ITEMS_PER_IN) {
				List<Long> smallCollection = bigCollection.subList(0, MAX_ITEMS_PER_IN);
				bigCollection = bigCollection.subList(MAX_ITEMS_PER_IN, bigCollection.size());
				deleteSecurityPermissionsByIds(tableName, smallCollection, securityIds);
			}
			permissionIds = bigCollection;
		}
		// Runs after permissionIds has been cut down to its last chunk, so each recursive call
		// gets at most 100 of each list.
		if ((securityIds != null && securityIds.size() > MAX_ITEMS_PER_IN)) {
			List<Long> bigCollection = new ArrayList<Long>(securityIds);
			while (bigCollection.size() > MAX_ITEMS_PER_IN) {
				List<Long> smallCollection = bigCollection.subList(0, MAX_ITEMS_PER_IN);
				bigCollection = bigCollection.subList(MAX_ITEMS_PER_IN, bigCollection.size());
				deleteSecurityPermissionsByIds(tableName, permissionIds, smallCollection);
			}
			securityIds = bigCollection;
		}
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			StringBuilder sql = new StringBuilder("DELETE FROM " + tableName + " WHERE ");
			boolean firstColumn = true;
			List<Long> parameters = new ArrayList<Long>();
			// Parameters are collected in the same order as the placeholders: permission ids
			// first, then security ids.
			if (permissionIds != null) {
				sql.append(COLUMN_PERMISSION_ID).append(" IN (");
				for (Long permissionId : permissionIds) {
					if (firstColumn) {
						firstColumn = false;
					} else {
						sql.append(",");
					}
					sql.append("?");
				}
				sql.append(")");
				parameters.addAll(permissionIds);
			}
			if (permissionIds != null && securityIds != null) {
				sql.append(" AND ");
			}
			if (securityIds != null) {
				sql.append(COLUMN_SECURITY_ID).append(" IN (");
				firstColumn = true;
				for (Long securityId : securityIds) {
					if (firstColumn) {
						firstColumn = false;
					} else {
						sql.append(",");
					}
					sql.append("?");
				}
				sql.append(")");
				parameters.addAll(securityIds);
			}
			ps = connection.prepareStatement(sql.toString());
			int index = 1;
			for (Long parameter : parameters) {
				ps.setLong(index++, parameter.longValue());
			}
			ps.executeUpdate();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Deletes every row stored for one identifier, whatever the permission, used when the
	 * identifier itself is dropped.
	 */
	private void deleteSecurityPermissionsBySecurityId(String tableName, Long securityId) {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			StorageMap keys = new StorageMap();
			keys.putLong(COLUMN_SECURITY_ID, securityId);
			ps = SQL.delete(connection, tableName, keys);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Moves a securable and everything below it from its stored security path to the newly
	 * calculated one. It updates the object's id, the paths of the child identifiers and the
	 * storage rows of its type and child types, swaps the inherited rows from the old parents for
	 * those of the new ones, and rewrites filter paths that point at a moved organization or
	 * localization. If the path has not changed, nothing happens.
	 */
	public void applyNewSecurityPath(Securable securable) {
		String oldSecurityPath = securable.getSecurityPath();
		String newSecurityPath = SecurityUtils.calculateSecurityPath(securable);
		// oldSecurityPath is read before calculateSecurityPath runs and is used below as the
		// prefix that storage rows and identifiers still carry.
		if (StringUtils.equals(oldSecurityPath, newSecurityPath)) {
			return;
		}
		// includeSelf is true so that the object's own identifier, if it has one, keeps precedence
		// over the one it would inherit from its new parent.
		securable.setSecurityId(findSecurableSecurityId(securable, SecurityHelper.getObjectType(securable), true));

		List<SecurityIdentifier> securityIdentifiers = VDocManagers.getSecurityManager().getChildrenSecurityIdentifier(oldSecurityPath, true);
		List<Long> childrenSecurityIds = new ArrayList<Long>();
		for (SecurityIdentifier securityIdentifier : securityIdentifiers) {
			// The old prefix is replaced inside the identifier's path. Example: old "/a/", new
			// "/b/", identifier path "/a/c/" becomes "/b/c/".
			securityIdentifier.setSecurityPath(securityIdentifier.getSecurityPath().replace(oldSecurityPath, newSecurityPath));
			// The top parent path is moved only when it lies under the old path; a top parent
			// above the moved object keeps its value.
			if (securityIdentifier.getTopParentSecurityPath() != null && securityIdentifier.getTopParentSecurityPath().startsWith(oldSecurityPath)) {
				securityIdentifier
						.setTopParentSecurityPath(securityIdentifier.getTopParentSecurityPath().replace(oldSecurityPath, newSecurityPath));
			}
			securityIdentifier.saveNoEvents();
			childrenSecurityIds.add(securityIdentifier.getId().toLong());
		}
		securable.saveSecurityInfos();
		// The object's own type plus every child type, since storage rows of each of them may sit
		// under the moved path.
		Set<String> typesToHandle = new HashSet<String>();
		typesToHandle.add(SecurityHelper.getObjectType(securable));
		typesToHandle.addAll(SecurityHelper.getChildrenTypes(securable));

		for (String type : typesToHandle) {
			ResourceDefinition storageRD = (ResourceDefinition) ProtocolURIHelper.getResource(type);
			// First update security id in storage tables if required
			Long oldSecurityId = findOldSecurableSecurityId(securable, type);
			Long newSecurityId = findSecurableSecurityId(securable, type, false);
			if (!ObjectUtils.equals(oldSecurityId, newSecurityId)) {
				// The old path is used because the storage rows still carry it; this step must run
				// before setNewSecurityPathRecursively. includeNullIds is false, so rows with no
				// id are not given one.
				setNewSecurityIdRecursively(storageRD, securable, oldSecurityPath, type, newSecurityId, oldSecurityId, false);
			}
			// Then update security path in storage tables
			setNewSecurityPathRecursively(type, storageRD, oldSecurityPath, newSecurityPath);

			// Delete old parents permissions which are not the same anymore for each children
			List<Long> permissionIds = new ArrayList<Long>();
			// Permissions inherited through the old parents are removed from the moved child
			// identifiers only, so rows coming from the object's own permissions remain.
			for (Permission permission : VDocManagers.getSecurityManager().getOldParentGenericPermissionsInheritedByObjectAndTypeRecursively(securable, type)) {
				permissionIds.add(permission.getId().toLong());
			}
			String tableName = SecurityHelper.getSecurityTableName(type);
			deleteSecurityPermissionsByIds(tableName, permissionIds, childrenSecurityIds);

			// Add new parents permissions
			for (Permission permission : VDocManagers.getSecurityManager().getGenericPermissionsInheritedByObjectAndTypeRecursively(securable, type)) {
				// Each new inherited permission is written once for each moved identifier.
				for (Long childSecurityId : childrenSecurityIds) {
					insertSecurityPermission(tableName, childSecurityId, permission);
				}
			}
		}
		// Permissions may filter on an organization or localization by path, so moving one must
		// also rewrite the stored filter paths.
		if (securable instanceof Organization || securable instanceof Localization) {
			Collection<String> securityTables = new HashSet<String>();
			// Starts with the generic table of every known type, then adds the tables of
			// permissions filtering on this object, which may be instance tables.
			for (String type : SecurityHelper.getAllTypes()) {
				securityTables.add(SecurityHelper.getSecurityTableName(type));
			}
			if (securable instanceof Organization) {
				securityTables.addAll(getSecurityTableToUpdate((Organization) securable));
				for (String securityTable : securityTables) {
					updateOrganizationalFilter(securityTable, COLUMN_ORGANIZATION_FILTER_PATH, oldSecurityPath, newSecurityPath);
				}
			} else {
				securityTables.addAll(getSecurityTableToUpdate((Localization) securable));
				for (String securityTable : securityTables) {
					updateOrganizationalFilter(securityTable, COLUMN_LOCALIZATION_FILTER_PATH, oldSecurityPath, newSecurityPath);
				}
			}
		}
	}

	/**
	 * Collects the security tables of permissions whose organization filter is this organization
	 * with filter type 1 or 2; the set removes duplicates.
	 */
	private Collection<String> getSecurityTableToUpdate(Organization organization) {
		Collection<String> securityTables = new HashSet<String>();
		SecurityManager securityManager = VDocManagers.getSecurityManager();
		QueryResult<Permission> organizationSingleFilteredPermissions = securityManager.getGenericPermissionsByOrganizationFilterTypeAndOrganizationFilter(
				1, organization);
		for (Permission permission : organizationSingleFilteredPermissions) {
			securityTables.add(getSecurityTable(permission));
		}
		QueryResult<Permission> organizationChildrenFilteredPermissions = securityManager.getGenericPermissionsByOrganizationFilterTypeAndOrganizationFilter(
				2, organization);
		for (Permission permission : organizationChildrenFilteredPermissions) {
			securityTables.add(getSecurityTable(permission));
		}
		return securityTables;
	}

	/**
	 * Same as the organization version, for localization filters of type 1 or 2.
	 */
	private Collection<String> getSecurityTableToUpdate(Localization localization) {
		Collection<String> securityTables = new HashSet<String>();
		SecurityManager securityManager = VDocManagers.getSecurityManager();
		QueryResult<Permission> localizationSingleFilteredPermissions = securityManager.getGenericPermissionsByLocalizationFilterTypeAndLocalizationFilter(
				1, localization);
		for (Permission permission : localizationSingleFilteredPermissions) {
			securityTables.add(getSecurityTable(permission));
		}
		QueryResult<Permission> localizationChildrenFilteredPermissions = securityManager
				.getGenericPermissionsByLocalizationFilterTypeAndLocalizationFilter(2, localization);
		for (Permission permission : localizationChildrenFilteredPermissions) {
			securityTables.add(getSecurityTable(permission));
		}
		return securityTables;
	}

	/**
	 * Replaces the old path prefix with the new one in the securityPath of every row of the type's
	 * storage table whose path starts with the old one. Example: old "/a/b/" (length 5), new
	 * "/x/", row "/a/b/c/" (length 7). The substring starts at 6 with length 7-5=2, giving "c/",
	 * and the new value is "/x/c/".
	 */
	private void setNewSecurityPathRecursively(String type, ResourceDefinition storageRD, String oldSecurityPath, String newSecurityPath) {
		Connection connection = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;
		try {
			// Class.forName runs before the storageRD check, so type must name a loadable class in
			// every case; otherwise a FatalException is thrown.
			Class<?> domainClass = Class.forName(type);
			String tableName;
			if (storageRD != null) {
				tableName = storageRD.getDataTableName();
			} else {
				if (Resource.class.isAssignableFrom(domainClass)) {
					domainClass = com.galtefen.vdp.resource.domain.ResourceTable.class;
				}
				tableName = EJBUtils.getTableName(domainClass);
				VDocManagers.getCoreManager().flush("VDocPersistence", true, DomainUtils.getEntityClass(domainClass));
			}
			connection = SQL.getConnection();
			final String column = "securityPath";
			// Rows about to change are evicted from the Hibernate cache, because the UPDATE below
			// goes around the ORM.
			psSelect = connection.prepareStatement(String.format("SELECT ID FROM %s WHERE %s LIKE ?", tableName, column));
			psSelect.setString(1, oldSecurityPath + "%");
			ResultSet resultSet = psSelect.executeQuery();
			CoreManager coreManager = VDocManagers.getCoreManager();
			while (resultSet.next()) {				
				coreManager.clearHibernateCache(domainClass,resultSet.getLong("ID"));
			}
			String sql;
			SQLQuery q = SQL.createQuery();
			// SQL substrings count from 1, so the kept suffix begins right after the old prefix.
			final String start = String.valueOf(oldSecurityPath.length() + 1);
			final String length = q.stringLength(column) + "-" + oldSecurityPath.length();
			// Each dialect builds its own concatenation and substring text through SQLQuery; only
			// the two values are bound as parameters.
			final String newValue = q.stringConcat(new String[] { "?", q.stringSubstring(column, start, length) });
			sql = String.format("UPDATE %s SET %s = %s WHERE %s LIKE ?", tableName, column, newValue, column);
			psUpdate = connection.prepareStatement(sql);
			psUpdate.setString(1, newSecurityPath);
			psUpdate.setString(2, oldSecurityPath + "%");
			psUpdate.executeUpdate();
		} catch (ClassNotFoundException | SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(psSelect);
			SQL.closeStatement(psUpdate);
			SQL.closeConnection(connection);
		}

	}

	/**
	 * Rewrites the prefix of a filter path column in the same way as
	 * setNewSecurityPathRecursively. A type 2 filter "/a/%" moved from "/a/" to "/b/" becomes
	 * "/b/%", because only the leading prefix is replaced and the trailing "%" is kept.
	 */
	private void updateOrganizationalFilter(String securityTable, String columnName, String oldSecurityPath, String newSecurityPath) {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			String sql;
			SQLQuery q = SQL.createQuery();
			// The LIKE pattern matches exact filters equal to the old path as well as filters
			// below it.
			sql = "UPDATE " + securityTable + " SET " + columnName + " = ";
			sql += q.stringConcat(new String[] { "?", q.stringSubstring(columnName, String.valueOf(oldSecurityPath.length() + 1),
					q.stringLength(columnName) + "-" + oldSecurityPath.length()) });
			sql += " WHERE " + columnName + " LIKE ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1, newSecurityPath);
			ps.setString(2, oldSecurityPath + "%");
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Tells whether the context's user has access to the securable, by looking for at least one
	 * row of its security id that matches the query built by buildSQLSecurityQuery. A securable
	 * without a security id is always denied.
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public boolean checkPermission(IContext context, Securable securable) {
		// Without an id there are no rows to match, so the answer is false without any query.
		if (securable.getSecurityId() == null) {
			return false;
		}
		String tableName = SecurityHelper.getSecurityTableName(SecurityHelper.getObjectType(securable));
		StringBuffer tables = new StringBuffer();
		tables.append(tableName + " security");
		// For database type 2 only, the rows are joined to the permission ids that have a row for
		// one of the user's subject URIs. The URIs are written into the SQL text, not bound as
		// parameters.
		if (SQL.getDatabaseType() == 2) {
			tables.append(" JOIN (SELECT permissionId AS joinedPermissionId FROM " + tableName + " WHERE subjectUri IN (");
			List<String> subjectsUri = SecurityHelper.getSubjectsUri(((SecurityContext) context).getUser());
			// Quotes are doubled because the values are written into the SQL text
			List<String> escapedSubjectsUri = new ArrayList<String>();
			for (String subjectUri : subjectsUri) {
				escapedSubjectsUri.add(subjectUri == null ? null : subjectUri.replace("'", "''"));
			}
			tables.append("'" + org.apache.commons.lang.StringUtils.join(escapedSubjectsUri, "','"));
			tables.append("')) joinedPermission ON joinedPermission.joinedPermissionId = security.permissionId");
		}
		// The alias "security" given above is what the join condition refers to.
		SQLQuery query = SQL.createQuery(tables.toString(), "1");
		query.addConstraint(COLUMN_SECURITY_ID, "=", securable.getSecurityId(), Types.INTEGER);
		SecurityHelper.buildSQLSecurityQuery(context, query, null, securable.getSecurityPath());
		// One row is enough to grant access, so the query is limited to a single result.
		query.count = 1;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = SQL.getConnection();
			ps = SQL.select(connection, query);
			rs = ps.executeQuery();
			return rs.next();
		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Gives every row of ResourceTable stored in this definition's data table the StorageResource
	 * security id that applies to the definition, and the path definition path +
	 * "StorageResource:" + row id + "/". Example: definition path "/p/" and row id 42 give
	 * "/p/StorageResource:42/".
	 */
	public void activateResourceDefinitionStandardSecurityPath(ResourceDefinition resourceDefinition) {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			SQLQuery q = SQL.createQuery();
			String sql;

			// includeSelf and isParent are true, so an identifier that the definition holds for
			// StorageResource is used before one from its parents.
			final Long securityId = findSecurableSecurityId(resourceDefinition, SecurityHelper.getObjectType(StorageResource.class), true,true);
			String securityPath = resourceDefinition.getSecurityPath() + StorageResource.class.getSimpleName() + ":";
			sql = "UPDATE " + EJBUtils.getTableName(ResourceTable.class) + " SET " + "securityId" + " = ?, " + "securityPath"
					+ " = ";
			// The id is concatenated in SQL from each row's own id column, so one statement sets a
			// different path on each row.
			sql += q.stringConcat(new String[] { "?", q.castToString("id"), "'/'" });
			sql += " WHERE tableName = ? ";
			ps = connection.prepareStatement(sql);
			if (securityId == null) {
				ps.setNull(1, Types.NUMERIC);
			} else {
				ps.setLong(1, securityId);
			}
			ps.setString(2, securityPath);
			ps.setString(3, resourceDefinition.getDataTableName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Deletes the generic StorageResource permissions held under the definition, then clears
	 * securityId and securityPath on its rows in ResourceTable. Every 100th loop index (0, 100,
	 * 200...) flushes and clears the persistence context, so it does not grow with the number of
	 * deletions.
	 */
	@SuppressWarnings("unchecked")
	public void deactivateResourceDefinitionStandardSecurityPath(ResourceDefinition resourceDefinition) {
		QueryResult<Permission> permissions = VDocManagers.getSecurityManager().getGenericPermissionsByIdentifierObjectTypeAndParent(
				SecurityHelper.getObjectType(StorageResource.class), resourceDefinition, false);
		for (Permission p : permissions) {
			if (permissions.indexOf(p) % 100 == 0) {
				em.flush();
				em.clear();
			}
			p.delete();
		}
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = SQL.getConnection();
			String sql;
			sql = "UPDATE " + EJBUtils.getTableName(ResourceTable.class) + " SET " + "securityId" + " = NULL, "
					+ "securityPath" + " = NULL";
			sql += " WHERE tableName = ? ";
			ps = connection.prepareStatement(sql);
			ps.setString(1, resourceDefinition.getDataTableName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(ps);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Pages through every resource in the definition's scope, 250 rows per request, and for each
	 * one recomputes its security path and saves its security infos. The requests run as the
	 * system administrator so that no row is hidden by the caller's rights.
	 */
	public void activateResourceDefinitionStorageSecurityPath(ResourceDefinition resourceDefinition) {
		ResourceRequestGenerator rrg = new ResourceRequestGenerator();
		rrg.setConnectedUser(VDocManagers.getDirectoryManager().getSysadmin());
		rrg.clearAdditionalConstraints();
		rrg.addAdditionalConstraint(new ScopeConstraint(resourceDefinition.getNativeObject()));
		int iterationCount = 250;
		boolean mustIterate = true;
		Number resourceId;
		int start = 0;
		rrg.setStart(start);
		rrg.setCount(iterationCount);
		while (mustIterate) {
			Collection requestResults = rrg.getResults();
			if (requestResults != null && !requestResults.isEmpty()) {
				for (Iterator iterator = requestResults.iterator(); iterator.hasNext();) {
					Serializable[] row = (Serializable[]) iterator.next();
					// Rows are skipped when the result has no $resource column, since no resource
					// can be loaded without it.
					int resourceIdIndex = rrg.getSelectColumnIndex("$resource");
					if (resourceIdIndex != -1) {
						resourceId = (Number) row[resourceIdIndex];
						Resource resource = VDPManagers.getResourceManager().getResourceWithDefinition(resourceId, resourceDefinition);
						SecurityUtils.calculateSecurityPath(resource);
						resource.saveSecurityInfos();
					}
				}
				// The next page starts after the rows just handled; an empty or null page ends the
				// loop.
				start += iterationCount;
				rrg.setStart(start);
			} else {
				mustIterate = false;
			}
		}
	}

	/**
	 * Deletes the generic permissions whose identifier object type is this definition, then sets
	 * securityId and securityPath to NULL on every row of its data table, since the statement has
	 * no WHERE clause.
	 */
	@SuppressWarnings("unchecked")
	public void deactivateResourceDefinitionStorageSecurityPath(ResourceDefinition resourceDefinition) {
		QueryResult<Permission> permissions = VDocManagers.getSecurityManager().getGenericPermissionsByIdentifierObjectType(resourceDefinition.getProtocolURI());
		for (Permission p : permissions) {
			if (permissions.indexOf(p) % 100 == 0) {
				em.flush();
				em.clear();
			}
			p.delete();
		}
		Connection connection = null;
		Statement stat = null;
		try {
			connection = SQL.getConnection();
			String sql;
			sql = "UPDATE " + resourceDefinition.getDataTableName() + " SET " + "securityId" + " = NULL, " + "securityPath"
					+ " = NULL";
			
			stat = connection.createStatement();
			stat.executeUpdate(sql);			
		} catch (SQLException e) {
			throw new FatalException(e);
		} finally {
			SQL.closeStatement(stat);
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Drops all generic permissions on the definition's type and on every child type before
	 * recomputing any paths. The recomputing is done in a second loop, so no resource gets a path
	 * while permissions of another type in the hierarchy are still in place. Each child type must
	 * resolve to a ResourceDefinition for the cast below.
	 */
	@SuppressWarnings("unchecked")
	public void modifyResourceDefinitionStorageHierarchy(ResourceDefinition resourceDefinition) {
		List<String> typesToHandle = new ArrayList<>();
		String rdType = resourceDefinition.getProtocolURI();
		typesToHandle.add(rdType);
		typesToHandle.addAll(SecurityHelper.getChildrenTypes(rdType));
		for (String type : typesToHandle) {
			QueryResult<Permission> permissions = VDocManagers.getSecurityManager().getGenericPermissionsByIdentifierObjectType(type);
			for (Permission p : permissions) {
				if (permissions.indexOf(p) % 100 == 0) {
					em.flush();
					em.clear();
				}
				p.delete();
			}
		}
		for (String type : typesToHandle) {
			ResourceDefinition rd = (ResourceDefinition) ProtocolURIHelper.getResource(type);
			activateResourceDefinitionStorageSecurityPath(rd);
		}
	}
	
	/**
	 * After an import, makes sure each root ("ALL") permission on the type of each imported
	 * storage resource definition has its row in that definition's security table: the row is
	 * updated when it already exists for the ALL identifier, and inserted otherwise.
	 */
	public void applyStorageResourceDefinitionPermission(ImportDefinitionContext importDefinitionContext) {
		for (StorageResourceDefinition storageResourceDefinition : importDefinitionContext.getImportedObjects(StorageResourceDefinition.class)) {			
			String protocolUri = storageResourceDefinition.getProtocolURI();
			QueryResult<Permission> permissions = VDocManagers.getSecurityManager().getGenericPermissionsByType(protocolUri);
			for (Permission permission : permissions) {
				if (permissions.indexOf(permission) % 100 == 0) {
					em.flush();
					em.clear();
				}
				// Only permissions of exactly this type given at the root scope are handled; other
				// permissions returned by the type query are skipped.
				if (protocolUri.equals(permission.getType()) && "ALL".equals(permission.getObjectUri())) {
					SecurityIdentifier securityId = VDocManagers.getSecurityManager().getSecurityIdentifierByObjectAndType(permission.getObjectUri(), permission.getType());
					// Checking first avoids a second insert of the same (securityId, permissionId)
					// pair, which the primary key would reject.
					if(findSecurityIdsByPermission(storageResourceDefinition.getSecurityTableName(), permission.getId().toLong()).contains(securityId.getId().toLong())) {						
						updateSecurityPermission(storageResourceDefinition.getSecurityTableName(), permission);
					}else {
						insertSecurityPermission(storageResourceDefinition.getSecurityTableName(), securityId.getId().toLong(), permission);
					}
				}
			}
		}
	}
}
