// Stand-in for the JPA entity of a permission: a subject's right (flag) of a type on an object, with optional scope filters
package com.galtefen.vdoc.security.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.LocalizationEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class PermissionEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String objectUri;

	@Column(name = "permission_type")
	private String type;

	private String subjectUri;

	private int flag;

	private int permissionLevel;

	@ManyToOne
	private OrganizationEntity organizationFilter;

	private int organizationFilterType;

	@ManyToOne
	private LocalizationEntity localizationFilter;

	private int localizationFilterType;

	public String getObjectUri() {
		return objectUri;
	}

	public void setObjectUri(String objectUri) {
		this.objectUri = objectUri;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubjectUri() {
		return subjectUri;
	}

	public void setSubjectUri(String subjectUri) {
		this.subjectUri = subjectUri;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public OrganizationEntity getOrganizationFilter() {
		return organizationFilter;
	}

	public void setOrganizationFilter(OrganizationEntity organizationFilter) {
		this.organizationFilter = organizationFilter;
	}

	public int getOrganizationFilterType() {
		return organizationFilterType;
	}

	public void setOrganizationFilterType(int organizationFilterType) {
		this.organizationFilterType = organizationFilterType;
	}

	public LocalizationEntity getLocalizationFilter() {
		return localizationFilter;
	}

	public void setLocalizationFilter(LocalizationEntity localizationFilter) {
		this.localizationFilter = localizationFilter;
	}

	public int getLocalizationFilterType() {
		return localizationFilterType;
	}

	public void setLocalizationFilterType(int localizationFilterType) {
		this.localizationFilterType = localizationFilterType;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}
}
