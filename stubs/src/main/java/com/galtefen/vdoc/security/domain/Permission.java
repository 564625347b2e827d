// Stand-in for the persisted domain class of a permission
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.managers.BaseSecurityManager;

public class Permission extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public Permission(PermissionEntity entity) {
		super(entity);
	}

	public Permission(String objectUri, String type, String subjectUri, int flag) {
		this(new PermissionEntity());
		getEntity().setObjectUri(objectUri);
		getEntity().setType(type);
		getEntity().setSubjectUri(subjectUri);
		getEntity().setFlag(flag);
	}

	public PermissionEntity getEntity() {
		return (PermissionEntity) super.getEntity();
	}

	public String getObjectUri() {
		return getEntity().getObjectUri();
	}

	public String getType() {
		return getEntity().getType();
	}

	public String getSubjectUri() {
		return getEntity().getSubjectUri();
	}

	public int getFlag() {
		return getEntity().getFlag();
	}

	public void save() {
		VDocManagers.get(BaseSecurityManager.class).savePermission(null, this);
	}

	public void delete() {
		VDocManagers.get(BaseSecurityManager.class).deletePermission(null, this);
	}
}
