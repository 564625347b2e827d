// Stand-in for the platform's directory manager: finds and counts the stored directory objects; creates the sysadmin and anonymous users and the catalog of the extended attributes when missing (default data).
package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.core.context.UserContext;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.classes.StructuresManager;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.directory.services.DirectoryServiceLocal;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
	 * Creates what the directory needs when missing: the sysadmin and anonymous users, the catalog of the extended
	 * attributes with a resource definition for each structure type.
	 */
	public void loadDefaultData() {
		if (getUserByLogin("sysadmin") == null) {
			createSystemUser("sysadmin", "Administrator", DirectoryObject.ENTITY_SYSADMIN)
					.setPassword(ConfigurationHelper.getString("directory.sysadmin.password"));
		}
		if (getUserByLogin("anonymous") == null) {
			createSystemUser("anonymous", "Anonymous", DirectoryObject.ENTITY_ANONYMOUS);
		}
		if (VDPManagers.getWorkflowManager().getCatalog("sys_Directory", 4) == null) {
			Catalog catalog = new Catalog("sys_Directory", "Directory", 4, new Project("sys_DirectoryProject", "Directory"));
			em.persist(catalog);
			for (String type : new StructuresManager().getChildrenRecursive(null)) {
				em.persist(new StorageResourceDefinition(catalog, type, type));
			}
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
