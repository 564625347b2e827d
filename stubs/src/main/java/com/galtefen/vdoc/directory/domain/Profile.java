// Stand-in for the persisted domain class of a profile of an application
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public class Profile extends BaseDomain implements IProfile {

	private static final long serialVersionUID = 1L;

	private final ProfileEntity entity;

	public Profile(ProfileEntity entity) {
		this.entity = entity;
	}

	public Profile(String name, IProtocolSupport owner) {
		this(new ProfileEntity());
		entity.setName(name);
		entity.setOwnerUri(ProtocolURIHelper.getResourceUri(owner));
	}

	public ProfileEntity getEntity() {
		return entity;
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public String getName() {
		return entity.getName();
	}
}
