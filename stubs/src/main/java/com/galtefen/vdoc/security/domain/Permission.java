// Stand-in for the persisted domain class of a permission
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.managers.BaseSecurityManager;

public class Permission extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private PermissionEntity entity;

	public Permission(PermissionEntity entity) {
		this.entity = entity;
	}

	public Permission(String objectUri, String type, String subjectUri, int flag) {
		this(new PermissionEntity());
		entity.setObjectUri(objectUri);
		entity.setType(type);
		entity.setSubjectUri(subjectUri);
		entity.setFlag(flag);
	}

	public PermissionEntity getEntity() {
		return entity;
	}

	public void setEntity(PermissionEntity entity) {
		this.entity = entity;
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public String getObjectUri() {
		return entity.getObjectUri();
	}

	public String getType() {
		return entity.getType();
	}

	public String getSubjectUri() {
		return entity.getSubjectUri();
	}

	public int getFlag() {
		return entity.getFlag();
	}

	public void save() {
		VDocManagers.get(BaseSecurityManager.class).savePermission(null, this);
	}

	public void delete() {
		VDocManagers.get(BaseSecurityManager.class).deletePermission(null, this);
	}
}
