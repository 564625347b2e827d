// Stand-in for the persisted domain class of a security identifier
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.security.entities.SecurityIdentifierEntity;

public class SecurityIdentifier extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private SecurityIdentifierEntity entity;

	public SecurityIdentifier(SecurityIdentifierEntity entity) {
		this.entity = entity;
	}

	public SecurityIdentifierEntity getEntity() {
		return entity;
	}

	public void setEntity(SecurityIdentifierEntity entity) {
		this.entity = entity;
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public String getObjectUri() {
		return entity.getObjectUri();
	}

	public String getPermissionType() {
		return entity.getPermissionType();
	}

	public String getObjectType() {
		return entity.getObjectType();
	}
}
