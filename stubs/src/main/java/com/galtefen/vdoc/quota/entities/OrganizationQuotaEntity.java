// Stand-in for the platform's persisted quota of an organization (or of the server, without organization).
package com.galtefen.vdoc.quota.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class OrganizationQuotaEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	public OrganizationEntity organization;

	public String name;

	@Column(name = "quotaValue")
	public int value;

	public int counter;
}
