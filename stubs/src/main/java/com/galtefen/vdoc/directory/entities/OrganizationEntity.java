// Stand-in for the platform's persisted organization.
package com.galtefen.vdoc.directory.entities;

import com.galtefen.vdoc.directory.domain.LocalizationScope;
import com.galtefen.vdoc.quota.entities.OrganizationQuotaEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

@Entity
public class OrganizationEntity extends DirectoryObjectEntity {

	private static final long serialVersionUID = 1L;

	public String name;

	public String securityPath;

	public String customType;

	@ManyToOne
	public OrganizationEntity parent;

	@ManyToOne
	public OrganizationQuotaEntity parentQuotaUser;

	@ElementCollection(fetch = FetchType.EAGER)
	public Set<LocalizationScope> geographicalScopes = new HashSet<LocalizationScope>();
}
