package com.galtefen.vdoc.quota.managers;

import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;

import javax.ejb.Local;

@Local
public interface QuotaManagerLocal {

	/**
	 * Writes the server quotas from the licence (-1 deletes a quota).
	 */
	void updateLicenseQuotas(boolean force);

	void updateLicenseQuota(String name, int value, boolean force);

	OrganizationQuota getServerQuota(String name);

	OrganizationQuota getOrganizationQuota(Organization organization, String name);

	/**
	 * @return the nearest quota of the name up the organization chain, else the server quota
	 */
	OrganizationQuota getParentOrganizationQuota(Organization organization, String name, boolean includeCurrent);

	void incrementCounterWithCheck(Organization organization, String name, int count, boolean includeSelf);

	void incrementCounterWithCheck(OrganizationQuota quota, int count);

	void decrementCounter(Organization organization, String name, int count, boolean includeSelf);

	void decrementCounter(OrganizationQuota quota, int count);

	/**
	 * Recounts every user quota from the directory.
	 */
	void recalculateUserQuotas();

	/**
	 * Links the organizations below a new quota to it and counts its users.
	 */
	void initializeNewQuotaCounter(OrganizationQuota quota);

	/**
	 * Gives back to the quota above the organizations of a quota being deleted.
	 */
	void removeQuotaCounter(OrganizationQuota quota);

	int getCounterValue(OrganizationQuota quota);

	void updateCounterValue(OrganizationQuota quota, long counter);
}
