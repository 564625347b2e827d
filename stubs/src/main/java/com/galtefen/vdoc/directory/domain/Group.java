// Stand-in for the platform's group of users, itself member of groups and profiles.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.entities.GroupEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class Group extends DirectoryObject implements IGroup {

	private static final long serialVersionUID = 1L;

	public Group(GroupEntity entity) {
		super(entity);
	}

	public Group() {
		this(new GroupEntity());
		initialize();
	}

	public GroupEntity getEntity() {
		return (GroupEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	/** the names from the root, each after a slash */
	public String getPath() {
		return "/" + getName();
	}

	public void setName(String name) {
		getEntity().name = changed("name", getEntity().name, name);
	}

	public Organization getOrganization() {
		return (Organization) getDomainObject(getEntity().organization);
	}

	public void setOrganization(Organization organization) {
		changed("organization", getOrganization(), organization);
		getEntity().organization = (OrganizationEntity) getEntityObject(organization);
	}

	/**
	 * Makes this group a parent of the child, saved at once.
	 */
	public void addChild(Group child) {
		child.getEntity().parents.add(getEntity());
		child.save();
	}

	public Collection<Group> getParents() {
		Collection<Group> parents = new ArrayList<Group>();
		for (GroupEntity parent : getEntity().parents) {
			parents.add((Group) getDomainObject(parent));
		}
		return parents;
	}

	public Collection<Group> getAllParents() {
		Collection<Group> all = new HashSet<Group>();
		for (GroupEntity parent : getEntity().parents) {
			Group group = (Group) getDomainObject(parent);
			if (all.add(group)) {
				all.addAll(group.getAllParents());
			}
		}
		return all;
	}

	public Collection<Profile> getProfiles() {
		Collection<Profile> profiles = new ArrayList<Profile>();
		for (ProfileEntity profile : getEntity().profiles) {
			profiles.add((Profile) getDomainObject(profile));
		}
		return profiles;
	}

	public ResourceDefinition getResourceDefinition() {
		Catalog catalog = getResourceCatalog();
		return catalog == null ? null
				: VDPManagers.getResourceManager().getResourceDefinitionByName(EXTENDED_ATTRIBUTES_TABLE_GROUP, catalog);
	}

	protected String getResourceName() {
		return getName();
	}

	protected String getResourceLabel() {
		return getName();
	}

	public long getJdoId() {
		return getEntity().jdoId;
	}

	public Collection<User> getAllMembers() {
		return VDocManagers.getDirectoryManager().getAllMembers(this);
	}
}
