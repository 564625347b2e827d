// Stand-in for the platform's quota: a limit and its counter, of an organization or of the server (no organization).
package com.galtefen.vdoc.quota.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.quota.entities.OrganizationQuotaEntity;
import com.galtefen.vdoc.sdk.interfaces.IContext;

public class OrganizationQuota extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public OrganizationQuota(OrganizationQuotaEntity entity) {
		super(entity);
	}

	public OrganizationQuota(Organization organization, String name, int value) {
		this(new OrganizationQuotaEntity());
		getEntity().organization = (OrganizationEntity) getEntityObject(organization);
		getEntity().name = name;
		getEntity().value = value;
	}

	public OrganizationQuotaEntity getEntity() {
		return (OrganizationQuotaEntity) super.getEntity();
	}

	public Organization getOrganization() {
		return (Organization) getDomainObject(getEntity().organization);
	}

	public String getName() {
		return getEntity().name;
	}

	public int getValue() {
		return getEntity().value;
	}

	public void setValue(int value) {
		getEntity().value = changed("value", getEntity().value, value);
	}

	public int getCounter() {
		return getEntity().counter;
	}

	public void setCounter(int counter) {
		getEntity().counter = changed("counter", getEntity().counter, counter);
	}

	/**
	 * A new quota takes the place of the one above it for the organizations below, and counts their users.
	 */
	public void onAfterCreate(IContext context) {
		super.onAfterCreate(context);
		VDocManagers.getQuotaManager().initializeNewQuotaCounter(this);
	}

	public void onBeforeDelete(IContext context) {
		super.onBeforeDelete(context);
		VDocManagers.getQuotaManager().removeQuotaCounter(this);
	}
}
