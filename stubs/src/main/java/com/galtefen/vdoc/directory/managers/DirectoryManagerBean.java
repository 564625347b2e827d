// Stand-in for the platform's directory manager: finds and counts the stored directory objects; creates the sysadmin and anonymous users when missing (default data).
package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.core.context.UserContext;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.entities.GroupEntity;
import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.directory.services.DirectoryServiceLocal;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class DirectoryManagerBean implements DirectoryManagerLocal, DirectoryServiceLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	private User sysadmin;

	private User anonymous;

	/**
	 * Creates what the directory needs when missing: the sysadmin and anonymous users.
	 */
	public void loadDefaultData() {
		if (getUserByLogin("sysadmin") == null) {
			createSystemUser("sysadmin", "Administrator", DirectoryObject.ENTITY_SYSADMIN)
					.setPassword(ConfigurationHelper.getString("directory.sysadmin.password"));
		}
		if (getUserByLogin("anonymous") == null) {
			createSystemUser("anonymous", "Anonymous", DirectoryObject.ENTITY_ANONYMOUS);
		}
	}

	private User createSystemUser(String login, String lastName, int status) {
		User user = new User(login);
		user.setLastName(lastName);
		user.setStatus(status);
		user.save(null);
		return user;
	}

	public User getSysadmin() {
		if (sysadmin == null) {
			sysadmin = getUserByLogin("sysadmin");
		}
		return sysadmin;
	}

	public User getAnonymous() {
		if (anonymous == null) {
			anonymous = getUserByLogin("anonymous");
		}
		return anonymous;
	}

	public IContext getSysadminContext() {
		return new UserContext(getSysadmin());
	}

	public IContext getAnonymousContext() {
		return new UserContext(getAnonymous());
	}

	public void purgeUserCache() {
		sysadmin = null;
		anonymous = null;
	}

	public User getUserByLogin(String login) {
		return first(em.createQuery("SELECT u FROM UserEntity u WHERE u.login = :login", UserEntity.class)
				.setParameter("login", login));
	}

	public User getUserByLoginAndIdNotEqualLowerCase(String login, Long id) {
		return first(em.createQuery("SELECT u FROM UserEntity u WHERE LOWER(u.login) = :login AND u.status <> 0"
				+ " AND u.id <> :id", UserEntity.class).setParameter("login", login)
				.setParameter("id", id == null ? -1L : id));
	}

	public void setUserPassword(User user, String password) {
		user.getEntity().password = hash(password);
		user.setLastPasswordUpdate(new Date());
	}

	public boolean checkUserPassword(User user, String password) {
		return user.getEntity().password != null && user.getEntity().password.equals(hash(password));
	}

	private static String hash(String password) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public User getUser(IStorageKey key) {
		return key == null ? null : (User) BaseDomain.getDomainObject(em.find(UserEntity.class, key.toLong()));
	}

	public User getUser(Object object) {
		return object instanceof IStorageKey ? getUser((IStorageKey) object) : object instanceof String ? getUser((String) object) : null;
	}

	public List<Organization> getOrganizations(IContext context) {
		return list(em.createQuery("SELECT o FROM OrganizationEntity o", BaseEntity.class));
	}

	public User getUser(String id) {
		return id == null || !id.matches("\\d+") ? null : (User) BaseDomain.getDomainObject(em.find(UserEntity.class, Long.valueOf(id)));
	}

	public Profile getProfileByName(IProtocolSupport owner, String name) {
		return getProfilesMap(owner).get(name);
	}

	public Map<String, Profile> getProfilesMap(IProtocolSupport owner) {
		Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
		for (ProfileEntity entity : em.createQuery("SELECT p FROM ProfileEntity p", ProfileEntity.class).getResultList()) {
			Profile profile = (Profile) BaseDomain.getDomainObject(entity);
			profiles.put(profile.getName(), profile);
		}
		return profiles;
	}

	public Profile getProfile(IStorageKey key) {
		return key == null ? null : (Profile) BaseDomain.getDomainObject(em.find(ProfileEntity.class, key.toLong()));
	}

	public long countUsersByOrganization(Organization organization) {
		return em.createQuery("SELECT COUNT(u) FROM UserEntity u WHERE u.organization = :organization AND u.status <> 0",
				Long.class).setParameter("organization", organization.getEntity()).getSingleResult();
	}

	public long countUsersByOrganizationWithConnectionAllowed(Organization organization) {
		return em.createQuery("SELECT COUNT(u) FROM UserEntity u WHERE u.organization = :organization AND u.status <> 0"
				+ " AND u.connectionAllowed = true", Long.class).setParameter("organization", organization.getEntity())
				.getSingleResult();
	}

	public QueryResult<Organization> getAllOrganizations() {
		return list(em.createQuery("SELECT o FROM OrganizationEntity o", BaseEntity.class));
	}

	public QueryResult<Organization> getOrganizations(Organization parent) {
		if (parent == null) {
			return list(em.createQuery("SELECT o FROM OrganizationEntity o WHERE o.parent IS NULL", BaseEntity.class));
		}
		return list(em.createQuery("SELECT o FROM OrganizationEntity o WHERE o.parent = :parent", BaseEntity.class)
				.setParameter("parent", parent.getEntity()));
	}

	public QueryResult<Localization> getLocalizations(Localization parent) {
		return list(em.createQuery("SELECT l FROM LocalizationEntity l WHERE l.parent = :parent", BaseEntity.class)
				.setParameter("parent", parent.getEntity()));
	}

	public QueryResult<Organization> getOrganizationsByParentQuotaUser(OrganizationQuota quota) {
		return byParentQuotaUser(quota, "");
	}

	public QueryResult<Organization> getOrganizationsByParentQuotaUserWithNonZeroStatus(OrganizationQuota quota) {
		return byParentQuotaUser(quota, " AND o.status <> 0");
	}

	public QueryResult<Organization> getOrganizationsByParentQuotaUserAndSecurityPathWithNonZeroStatus(
			OrganizationQuota quota, String securityPath) {
		return list(query(quota, " AND o.status <> 0 AND o.securityPath LIKE :securityPath")
				.setParameter("securityPath", securityPath));
	}

	private QueryResult<Organization> byParentQuotaUser(OrganizationQuota quota, String condition) {
		return list(query(quota, condition));
	}

	private TypedQuery<BaseEntity> query(OrganizationQuota quota, String condition) {
		if (quota == null) {
			return em.createQuery("SELECT o FROM OrganizationEntity o WHERE o.parentQuotaUser IS NULL" + condition,
					BaseEntity.class);
		}
		return em.createQuery("SELECT o FROM OrganizationEntity o WHERE o.parentQuotaUser = :quota" + condition,
				BaseEntity.class).setParameter("quota", quota.getEntity());
	}

	public DirectoryObject getDirectoryObjectByExternalId(String externalId) {
		for (String entity : new String[] { "UserEntity", "OrganizationEntity", "GroupEntity" }) {
			List<BaseEntity> found = em.createQuery("SELECT o FROM " + entity + " o WHERE o.externalId = :externalId", BaseEntity.class)
					.setParameter("externalId", externalId).setMaxResults(1).getResultList();
			if (!found.isEmpty()) {
				return (DirectoryObject) BaseDomain.getDomainObject(found.get(0));
			}
		}
		return null;
	}

	public User getUserByAttributes(Map<String, Object> attributes) {
		StringBuilder jpql = new StringBuilder("SELECT u FROM UserEntity u WHERE u.status <> 0");
		for (String name : attributes.keySet()) {
			if (!name.matches("\\w+")) {
				throw new IllegalArgumentException("Not a user property: " + name);
			}
			jpql.append(" AND u.").append(name).append(" = :").append(name);
		}
		TypedQuery<UserEntity> query = em.createQuery(jpql.toString(), UserEntity.class);
		attributes.forEach(query::setParameter);
		return first(query);
	}

	public List<User> getUsersWithExternalId() {
		return withExternalId("UserEntity", null);
	}

	public List<User> getAllMembers(Group group) {
		Set<GroupEntity> groups = new HashSet<GroupEntity>(List.of(group.getEntity()));
		for (int size = 0; size < groups.size();) {
			size = groups.size();
			groups.addAll(em.createQuery("SELECT DISTINCT g FROM GroupEntity g JOIN g.parents p WHERE p IN :groups", GroupEntity.class).setParameter("groups", groups).getResultList());
		}
		return list(em.createQuery("SELECT DISTINCT u FROM UserEntity u JOIN u.parents p WHERE p IN :groups", BaseEntity.class).setParameter("groups", groups));
	}

	public List<User> getUsersWithExternalIdByServer(LdapServer server) {
		return server == null ? new ArrayList<User>() : withExternalId("UserEntity", server);
	}

	public List<Organization> getOrganizationsWithExternalIdByServer(LdapServer server) {
		return withExternalId("OrganizationEntity", server);
	}

	public List<Group> getGroupsWithExternalIdByServer(LdapServer server) {
		return withExternalId("GroupEntity", server);
	}

	private <T> List<T> withExternalId(String entity, LdapServer server) {
		TypedQuery<BaseEntity> query = em.createQuery("SELECT o FROM " + entity + " o WHERE o.externalId IS NOT NULL"
				+ (server == null ? "" : " AND o.server = :server"), BaseEntity.class);
		if (server != null) {
			query.setParameter("server", server.getEntity());
		}
		return list(query);
	}

	public Organization getOrganizationByNameLowerCase(String name) {
		return (Organization) firstObject(em.createQuery("SELECT o FROM OrganizationEntity o WHERE LOWER(o.name) = :name", BaseEntity.class)
				.setParameter("name", name.toLowerCase()));
	}

	public Localization getLocalizationByNameLowerCase(String name) {
		return (Localization) firstObject(em.createQuery("SELECT l FROM LocalizationEntity l WHERE LOWER(l.name) = :name", BaseEntity.class)
				.setParameter("name", name.toLowerCase()));
	}

	public Localization getLocalizationByPathLabel(String pathLabel) {
		if (pathLabel == null) {
			return null;
		}
		for (Localization localization : getLocalizations((IContext) null)) {
			String path = "";
			for (Localization level = localization; level != null; level = level.getParent()) {
				path = "/" + level.getLabel() + path;
			}
			if (path.substring(1).equals(pathLabel)) {
				return localization;
			}
		}
		return null;
	}

	public Profile getProfileByLabelAndLinklAndIdNotEqualLowerCase(IProtocolSupport owner, String label, Long id) {
		return (Profile) firstObject(em.createQuery("SELECT p FROM ProfileEntity p WHERE LOWER(p.label) = :label AND p.id <> :id", BaseEntity.class)
				.setParameter("label", label.toLowerCase()).setParameter("id", id == null ? -1L : id));
	}

	public Profile getProfileByNameLowerCase(IProtocolSupport owner, String name) {
		return (Profile) firstObject(em.createQuery("SELECT p FROM ProfileEntity p WHERE LOWER(p.name) = :name", BaseEntity.class)
				.setParameter("name", name.toLowerCase()));
	}

	public List<Localization> getLocalizations(IContext context) {
		return list(em.createQuery("SELECT l FROM LocalizationEntity l", BaseEntity.class));
	}

	public Group getGroupByLabel(IContext context, String label, Organization organization) {
		return (Group) firstObject(groupQuery("o.label = :value", organization).setParameter("value", label));
	}

	public Group getGroupByNameLowerCase(IContext context, String name, Organization organization) {
		return (Group) firstObject(groupQuery("LOWER(o.name) = :value", organization).setParameter("value", name));
	}

	private TypedQuery<BaseEntity> groupQuery(String condition, Organization organization) {
		if (organization == null) {
			return em.createQuery("SELECT o FROM GroupEntity o WHERE " + condition + " AND o.organization IS NULL", BaseEntity.class);
		}
		return em.createQuery("SELECT o FROM GroupEntity o WHERE " + condition + " AND o.organization = :organization", BaseEntity.class)
				.setParameter("organization", organization.getEntity());
	}

	public User getUserByLogin(IContext context, String login) {
		return getUserByLogin(login);
	}

	private static BaseDomain firstObject(TypedQuery<? extends BaseEntity> query) {
		List<? extends BaseEntity> found = query.setMaxResults(1).getResultList();
		return found.isEmpty() ? null : BaseDomain.getDomainObject(found.get(0));
	}

	private static User first(TypedQuery<UserEntity> query) {
		List<UserEntity> users = query.setMaxResults(1).getResultList();
		return users.isEmpty() ? null : (User) BaseDomain.getDomainObject(users.get(0));
	}

	@SuppressWarnings("unchecked")
	private static <T> QueryResult<T> list(TypedQuery<BaseEntity> query) {
		List<T> objects = new ArrayList<T>();
		for (BaseEntity entity : query.getResultList()) {
			objects.add((T) BaseDomain.getDomainObject(entity));
		}
		return new QueryResult<T>(objects);
	}
}
