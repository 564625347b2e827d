// Stand-in for the platform's organizational scope: an organization, with or without its sub-organizations.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryOrganizationScope;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class OrganizationScope implements IDirectoryOrganizationScope, Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private OrganizationEntity organization;

	private boolean heritable;

	protected OrganizationScope() {
	}

	public OrganizationScope(Organization organization, boolean heritable) {
		this.organization = organization.getEntity();
		this.heritable = heritable;
	}

	public Organization getOrganization() {
		return (Organization) BaseDomain.getDomainObject(organization);
	}

	public boolean isHeritable() {
		return heritable;
	}

	public boolean equals(Object obj) {
		return obj instanceof OrganizationScope && Objects.equals(getOrganization(), ((OrganizationScope) obj).getOrganization())
				&& heritable == ((OrganizationScope) obj).heritable;
	}

	public int hashCode() {
		return Objects.hash(getOrganization(), heritable);
	}
}
