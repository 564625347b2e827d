/*
 * Organization variant of AbstractDirectorySynchro. It supplies the hooks to find an existing
 * organization by external id or by name, to list the organizations with external ids, and to
 * place a new organization under the parent before commit. It needs no second pass and reports its
 * type as Organization.
 */
package com.galtefen.vdoc.ldap.directory;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.ldap.beans.LDAPObject;
import com.galtefen.vdoc.ldap.beans.LDAPOrganization;
import com.galtefen.vdoc.ldap.domain.LdapServer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.naming.directory.SearchResult;

/**
 * Synchronizes LDAP entries as organizations, below the parent organization (roots for none).
 */
public class OrganizationSynchro extends AbstractDirectorySynchro {

	public OrganizationSynchro(List<LDAPOrganization> ldapObjects, DirectoryObject parent) throws Exception {
		super(ldapObjects, parent);
	}

	protected DirectoryObject getDirectoryObjectByExternalId(String externalId) throws Exception {
		DirectoryObject organization = VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId(externalId);
		// Anything that is not an Organization, including null, yields a new Organization, so an
		// external id held by another kind of object is never taken as an organization.
		return organization instanceof Organization ? organization : new Organization();
	}

	protected DirectoryObject getDirectoryObjectByAlternateKey(Map<String, Object> attributes) throws Exception {
		Organization organization = null;
		if (attributes.get("name") != null) {
			// Unlike GroupSynchro, this passes the name as read, without lower-casing it here, and
			// does not limit the lookup to the parent. A missing name or no match gives a new
			// Organization.
			organization = VDocManagers.getDirectoryManager().getOrganizationByNameLowerCase((String) attributes.get("name"));
		}
		return organization == null ? new Organization() : organization;
	}

	protected Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalId() throws Exception {
		return VDocManagers.getDirectoryManager().getOrganizationsWithExternalIdByServer(null);
	}

	protected Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalIdByLdapServer(LdapServer ldapServer) throws Exception {
		// No server gives an empty immutable list without asking the manager.
		return ldapServer == null ? List.of() : VDocManagers.getDirectoryManager().getOrganizationsWithExternalIdByServer(ldapServer);
	}

	protected String getObjectName(DirectoryObject directoryObject) throws Exception {
		return directoryObject == null ? "" : ((Organization) directoryObject).getName();
	}

	/**
	 * The new organization gets the parent as its parent, so a null parent leaves it without one.
	 * A parent that is not an Organization fails the cast.
	 */
	protected boolean beforeCommitCreation(LDAPObject ldapObject, SearchResult searchResult) throws Exception {
		((Organization) currentDirectoryObject).setParent((Organization) parent);
		return true;
	}

	protected boolean beforeCommitUpdate(LDAPObject ldapObject, SearchResult searchResult) throws Exception {
		return true;
	}

	protected void beforeCommitDeletion(DirectoryObject directoryObject) throws Exception {
	}

	protected String getBaseDn(LDAPObject currentObject) {
		return ((LDAPOrganization) currentObject).getBaseDn();
	}

	protected String getTypeSynchro() {
		return "Organization";
	}

	protected boolean needSecondPass() {
		return false;
	}

	protected void doSecondPassSynchro(LDAPObject currentObject, SearchResult searchResult) throws Exception {
	}

	public String getTargetName() {
		return "Name";
	}

	public String getAlternateTargetName() {
		return "Label";
	}
}
