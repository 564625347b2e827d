// Stand-in for the platform's profile (a role given to users and groups), itself member of profiles.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.Collection;
import java.util.HashSet;

public class Profile extends DirectoryObject implements IProfile {

	private static final long serialVersionUID = 1L;

	public Profile(ProfileEntity entity) {
		super(entity);
	}

	public Profile(String name, IProtocolSupport owner) {
		this();
		setName(name);
	}

	public Profile() {
		this(new ProfileEntity());
		initialize();
	}

	public ProfileEntity getEntity() {
		return (ProfileEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	public void setName(String name) {
		getEntity().name = changed("name", getEntity().name, name);
	}

	/**
	 * Gives the profile to the user, saved at once.
	 */
	public void addMember(User user) {
		user.getEntity().profiles.add(getEntity());
		user.save();
	}

	/**
	 * Gives the profile to the group, saved at once.
	 */
	public void addGroup(Group group) {
		group.getEntity().profiles.add(getEntity());
		group.save();
	}

	/**
	 * Makes this profile a parent of the child, saved at once.
	 */
	public void addProfile(Profile child) {
		child.getEntity().parents.add(getEntity());
		child.save();
	}

	public Collection<Profile> getAllParentProfiles() {
		Collection<Profile> all = new HashSet<Profile>();
		for (ProfileEntity parent : getEntity().parents) {
			Profile profile = (Profile) getDomainObject(parent);
			if (all.add(profile)) {
				all.addAll(profile.getAllParentProfiles());
			}
		}
		return all;
	}

	public ResourceDefinition getResourceDefinition() {
		return null;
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
}
