// Stand-in for the persisted domain class of a security identifier
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.security.entities.SecurityIdentifierEntity;

public class SecurityIdentifier extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public SecurityIdentifier(SecurityIdentifierEntity entity) {
		super(entity);
	}

	public SecurityIdentifierEntity getEntity() {
		return (SecurityIdentifierEntity) super.getEntity();
	}

	public String getObjectUri() {
		return getEntity().getObjectUri();
	}

	public String getPermissionType() {
		return getEntity().getPermissionType();
	}

	public String getObjectType() {
		return getEntity().getObjectType();
	}
}
