// Stand-in for the platform's permission.
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.security.entities.PermissionEntity;

public class Permission extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public Permission(PermissionEntity entity) {
		super(entity);
	}

	public PermissionEntity getEntity() {
		return (PermissionEntity) super.getEntity();
	}

	public String getType() {
		return getEntity().type;
	}
}
