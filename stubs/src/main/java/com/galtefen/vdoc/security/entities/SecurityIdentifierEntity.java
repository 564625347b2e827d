// Stand-in for the JPA entity of a security identifier: the object (and its type) a permission type is set on
package com.galtefen.vdoc.security.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import javax.persistence.Entity;

@Entity
public class SecurityIdentifierEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String objectUri;

	private String permissionType;

	private String objectType;

	private String securityPath;

	private String topParentSecurityPath;

	public String getObjectUri() {
		return objectUri;
	}

	public void setObjectUri(String objectUri) {
		this.objectUri = objectUri;
	}

	public String getPermissionType() {
		return permissionType;
	}

	public void setPermissionType(String permissionType) {
		this.permissionType = permissionType;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getSecurityPath() {
		return securityPath;
	}

	public void setSecurityPath(String securityPath) {
		this.securityPath = securityPath;
	}

	public String getTopParentSecurityPath() {
		return topParentSecurityPath;
	}

	public void setTopParentSecurityPath(String topParentSecurityPath) {
		this.topParentSecurityPath = topParentSecurityPath;
	}
}
