package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.List;
import java.util.Map;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import javax.ejb.Local;

@Local
public interface DirectoryManagerLocal {

	void loadDefaultData();

	User getSysadmin();

	User getAnonymous();

	IContext getSysadminContext();

	IContext getAnonymousContext();

	/**
	 * Forgets the sysadmin and anonymous users read before.
	 */
	void purgeUserCache();

	User getUserByLogin(String login);

	/**
	 * @return a user whose login in lower case is the one given, other than the user of the id (null for none)
	 */
	User getUserByLoginAndIdNotEqualLowerCase(String login, Long id);

	void setUserPassword(User user, String password);

	long countUsersByOrganization(Organization organization);

	long countUsersByOrganizationWithConnectionAllowed(Organization organization);

	QueryResult<Organization> getAllOrganizations();

	/**
	 * @return the organizations right below the one given (the root ones for null)
	 */
	QueryResult<Organization> getOrganizations(Organization parent);

	QueryResult<Localization> getLocalizations(Localization parent);

	QueryResult<Organization> getOrganizationsByParentQuotaUser(OrganizationQuota quota);

	QueryResult<Organization> getOrganizationsByParentQuotaUserWithNonZeroStatus(OrganizationQuota quota);

	QueryResult<Organization> getOrganizationsByParentQuotaUserAndSecurityPathWithNonZeroStatus(OrganizationQuota quota,
			String securityPath);

	User getUser(IStorageKey key);

	User getUser(String id);

	/** @return the user of the key or id, null for another object */
	User getUser(Object object);

	boolean checkUserPassword(User user, String password);

	Profile getProfileByName(IProtocolSupport owner, String name);

	Map<String, Profile> getProfilesMap(IProtocolSupport owner);

	Profile getProfile(IStorageKey key);

	/**
	 * @return the user, organization or group of the external id (LDAP distinguished name), null for none
	 */
	DirectoryObject getDirectoryObjectByExternalId(String externalId);

	/**
	 * @return the first user whose properties (login, email...) have the values given, null for none
	 */
	User getUserByAttributes(Map<String, Object> attributes);

	List<User> getUsersWithExternalId();

	/** the users of the group or of the groups under it */
	List<User> getAllMembers(Group group);

	/**
	 * @return the users with an external id that come from the server
	 */
	List<User> getUsersWithExternalIdByServer(LdapServer server);

	/**
	 * @return the organizations with an external id, of the server (of any server for null)
	 */
	List<Organization> getOrganizationsWithExternalIdByServer(LdapServer server);

	/**
	 * @return the groups with an external id, of the server (of any server for null)
	 */
	List<Group> getGroupsWithExternalIdByServer(LdapServer server);

	Organization getOrganizationByNameLowerCase(String name);

	Localization getLocalizationByNameLowerCase(String name);

	/**
	 * @return the localization of the labels from the root, "A/B"
	 */
	Localization getLocalizationByPathLabel(String pathLabel);

	/**
	 * @return the profile of the label in lower case, other than the one of the id (null for none)
	 */
	Profile getProfileByLabelAndLinklAndIdNotEqualLowerCase(IProtocolSupport owner, String label, Long id);

	Profile getProfileByNameLowerCase(IProtocolSupport owner, String name);
}
