// Stand-in for the persisted domain class of a security identifier
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.security.entities.SecurityIdentifierEntity;

public class SecurityIdentifier extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public SecurityIdentifier(SecurityIdentifierEntity entity) {
		super(entity);
	}

	public SecurityIdentifier(String objectUri, String permissionType, String objectType, String securityPath, String topParentSecurityPath) {
		this(new SecurityIdentifierEntity());
		getEntity().setObjectUri(objectUri);
		getEntity().setPermissionType(permissionType);
		getEntity().setObjectType(objectType);
		getEntity().setSecurityPath(securityPath);
		getEntity().setTopParentSecurityPath(topParentSecurityPath);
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

	public String getSecurityPath() {
		return getEntity().getSecurityPath();
	}

	public void setSecurityPath(String securityPath) {
		getEntity().setSecurityPath(changed("securityPath", getEntity().getSecurityPath(), securityPath));
	}

	/**
	 * @return the path of the nearest object above whose STOP permission cuts the inheritance, null when none does
	 */
	public String getTopParentSecurityPath() {
		return getEntity().getTopParentSecurityPath();
	}

	public void setTopParentSecurityPath(String topParentSecurityPath) {
		getEntity().setTopParentSecurityPath(changed("topParentSecurityPath", getEntity().getTopParentSecurityPath(), topParentSecurityPath));
	}
}
