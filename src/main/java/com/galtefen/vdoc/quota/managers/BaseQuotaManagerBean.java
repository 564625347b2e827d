/*
 * Reads organization quotas through JPA by quota name: the server-wide quota, which has no
 * organization, one organization's quota, or every quota of that name. BaseDomain.getDomainObject
 * turns each stored entity into its domain object.
 */
package com.galtefen.vdoc.quota.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.quota.entities.OrganizationQuotaEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Finds the stored quotas.
 */
public abstract class BaseQuotaManagerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The container injects this from the VDocPersistence unit, and subclasses reach it through
	 * this protected field.
	 */
	@PersistenceContext(unitName = "VDocPersistence")
	protected EntityManager em;

	public OrganizationQuota getServerQuota(String name) {
		// Matches only rows with a null organization; when several match, the first of an
		// unordered result list wins.
		return first(em.createQuery("SELECT q FROM OrganizationQuotaEntity q WHERE q.organization IS NULL AND q.name = :name",
				OrganizationQuotaEntity.class).setParameter("name", name).getResultList());
	}

	public OrganizationQuota getOrganizationQuota(Organization organization, String name) {
		// Compares against the organization's entity, so a null organization throws
		// NullPointerException.
		return first(em.createQuery("SELECT q FROM OrganizationQuotaEntity q WHERE q.organization = :organization AND q.name = :name",
				OrganizationQuotaEntity.class).setParameter("organization", organization.getEntity())
				.setParameter("name", name).getResultList());
	}

	public Collection<OrganizationQuota> getOrganizationQuotas(String name) {
		List<OrganizationQuota> quotas = new ArrayList<OrganizationQuota>();
		// The organization is not filtered, so server quotas of the name are included; an unknown
		// name gives an empty list.
		for (OrganizationQuotaEntity entity : em.createQuery("SELECT q FROM OrganizationQuotaEntity q WHERE q.name = :name",
				OrganizationQuotaEntity.class).setParameter("name", name).getResultList()) {
			quotas.add((OrganizationQuota) BaseDomain.getDomainObject(entity));
		}
		return quotas;
	}

	private static OrganizationQuota first(List<OrganizationQuotaEntity> entities) {
		// An empty result gives null, which callers must check.
		return entities.isEmpty() ? null : (OrganizationQuota) BaseDomain.getDomainObject(entities.get(0));
	}
}
