/*
 * Group variant of AbstractDirectorySynchro. It supplies the hooks the base class calls: find an
 * existing group by external id, or by lower-cased name within the parent organization; list the
 * groups with external ids; and attach a new group to the parent organization before it is
 * committed. It needs no second pass and reports its type as Group.
 */
package com.galtefen.vdoc.ldap.directory;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.ldap.beans.LDAPGroup;
import com.galtefen.vdoc.ldap.beans.LDAPObject;
import com.galtefen.vdoc.ldap.domain.LdapServer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.naming.directory.SearchResult;

/**
 * Synchronizes LDAP entries as groups of the parent organization (of none for null).
 */
public class GroupSynchro extends AbstractDirectorySynchro {

	public GroupSynchro(List<LDAPGroup> ldapObjects, DirectoryObject parent) throws Exception {
		super(ldapObjects, parent);
	}

	protected DirectoryObject getDirectoryObjectByExternalId(String externalId) throws Exception {
		DirectoryObject group = VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId(externalId);
		// Anything that is not a Group, including null, yields a new Group, so an external id held
		// by another kind of directory object is never taken as a group.
		return group instanceof Group ? group : new Group();
	}

	protected DirectoryObject getDirectoryObjectByAlternateKey(Map<String, Object> attributes) throws Exception {
		Group group = null;
		// The name is lower-cased before the lookup, so "Sales" looks for "sales" in the parent
		// organization. A missing name or no match yields a new Group.
		if (attributes.get("name") != null) {
			group = VDocServices.getDirectoryService().getGroupByNameLowerCase(VDocManagers.getDirectoryManager().getSysadminContext(),
					((String) attributes.get("name")).toLowerCase(), (Organization) parent);
		}
		return group == null ? new Group() : group;
	}

	protected Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalId() throws Exception {
		return VDocManagers.getDirectoryManager().getGroupsWithExternalIdByServer(null);
	}

	protected Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalIdByLdapServer(LdapServer ldapServer) throws Exception {
		// No server gives an empty immutable list without calling the manager.
		return ldapServer == null ? List.of() : VDocManagers.getDirectoryManager().getGroupsWithExternalIdByServer(ldapServer);
	}

	protected String getObjectName(DirectoryObject directoryObject) throws Exception {
		return directoryObject == null ? "" : ((Group) directoryObject).getName();
	}

	/**
	 * Sets the parent organization on the new group. The parent must be an Organization or null,
	 * or the cast throws.
	 */
	protected boolean beforeCommitCreation(LDAPObject ldapObject, SearchResult searchResult) throws Exception {
		((Group) currentDirectoryObject).setOrganization((Organization) parent);
		return true;
	}

	protected boolean beforeCommitUpdate(LDAPObject ldapObject, SearchResult searchResult) throws Exception {
		return true;
	}

	protected void beforeCommitDeletion(DirectoryObject directoryObject) throws Exception {
	}

	protected String getBaseDn(LDAPObject currentObject) {
		return ((LDAPGroup) currentObject).getBaseDn();
	}

	protected String getTypeSynchro() {
		return "Group";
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
