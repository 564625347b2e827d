/*
 * Manages organization quotas: the server-wide license quotas, the DATA_USER_QUOTA counters raised
 * and lowered by triggers, the links from organizations to the quota that counts their users, and
 * the filecenter space checks. getParentOrganizationQuota finds the closest quota up the
 * organization tree, falling back to the server quota, which has no organization. Counters live on
 * the quota and are saved at each change; increments throw past the quota value. A nested quota's
 * value is charged to its enclosing quota, so creating or removing one shifts the parent counter
 * by value minus users counted.
 */
package com.galtefen.vdoc.quota.managers;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.LicenseHelper;
import com.galtefen.vdoc.core.helpers.QuotaHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.quota.exceptions.QuotaMaxDirectoryUserException;
import com.galtefen.vdp.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.Validate;

@Stateless
public class QuotaManagerBean extends BaseQuotaManagerBean implements QuotaManagerLocal, QuotaManagerRemote {

    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    public void updateLicenseQuotas(boolean force) {
        // License limits are cast to int, so both quotas store values within the int range.
        updateLicenseQuota("DATA_USER_QUOTA", (int) LicenseHelper.getMaxUsers(), force);
        updateLicenseQuota("DATA_FILECENTER_QUOTA", (int) LicenseHelper.getMaxDocumentsSpacesSize(), force);
    }

    /** {@inheritDoc} */
    public void updateLicenseQuota(String name, int value, boolean force) {
        OrganizationQuota quota = VDocManagers.getQuotaManager().getServerQuota(name);

        // A value of -1 removes any existing server quota, so that resource has no server-wide
        // limit.
        if (value == -1) {
            if (quota != null) {
                quota.delete();
            }
        } else {
            if (quota == null) {
                quota = new OrganizationQuota(null, name, value);
            } else {
                quota.setValue(value);
            }
            if (force) {
                // Read before saving, because the save itself makes the quota persistent.
                boolean newQuota = !quota.isPersistent();
                quota.saveNoEvents();
                if (newQuota) {
                    // Only a newly created quota needs its counter and organization links set up;
                    // an existing one keeps them when only its value changes.
                    VDocManagers.getQuotaManager().initializeNewQuotaCounter(quota);
                }
            } else {
                quota.save();
            }
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public OrganizationQuota getParentOrganizationQuota(Organization organization, String name, boolean includeCurrent) {
        if (organization == null) {
            if (includeCurrent) {
                return this.getServerQuota(name);
            } else {
                return null;
            }
        }
        OrganizationQuota quota = null;
        // With includeCurrent false the organization's own quota is skipped, which is how callers
        // reach the quota enclosing an organization's own quota.
        if (includeCurrent) {
            quota = VDocManagers.getQuotaManager().getOrganizationQuota(organization, name);
        }
        Organization parent = organization.getParent();
        while (quota == null && parent != null) {
            quota = VDocManagers.getQuotaManager().getOrganizationQuota(parent, name);
            parent = parent.getParent();
        }
        if (quota != null) {
            return quota;
        }
        return this.getServerQuota(name);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void incrementCounterWithCheck(Organization organization, String name, int count, boolean includeSelf) {
        // includeSelf is passed as includeCurrent; false charges the enclosing quota rather than
        // the organization's own.
        incrementCounterWithCheck(getParentOrganizationQuota(organization, name, includeSelf), count);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void incrementCounterWithCheck(OrganizationQuota quota, int count) {
        // No applicable quota means no limit, so nothing is counted.
        if (quota == null) {
            return;
        }
        try {
            int value = incrementCounterInternal(quota, count);
            if (value == 0) {
                throw new QuotaMaxDirectoryUserException("error.quota.max.directory.user", new String[] { String.valueOf(quota.getValue()) });
            }
        } catch (Exception e) {
            throw new VDocException(e.getLocalizedMessage(), new String[0]);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int incrementCounterInternal(OrganizationQuota quota, int count) {
        // A negative count throws IllegalArgumentException, so decrements must use
        // decrementCounterInternal.
        Validate.isTrue(count >= 0, "Increment must be done with positive value");
        Integer newCounter = quota.getCounter() + count;
        // Example: counter 9 and value 10 accept count 1 (counter becomes 10), while count 2 gives
        // 11 and throws without saving.
        if (newCounter > quota.getValue()) {
            throw new QuotaMaxDirectoryUserException("error.quota.max.directory.user", new String[] { String.valueOf(quota.getValue()) });
        }
        quota.setCounter(newCounter);
        quota.save();
        return 1;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void decrementCounter(Organization organization, String name, int count, boolean includeSelf) {
        decrementCounter(getParentOrganizationQuota(organization, name, includeSelf), count);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void decrementCounter(OrganizationQuota quota, int count) {
        // As with increments, a missing quota means there is nothing to take off.
        if (quota == null) {
            return;
        }
        try {
            decrementCounterInternal(quota, count);
        } catch (Exception e) {
            throw new VDocException(e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void decrementCounterInternal(OrganizationQuota quota, int count) {
        Validate.isTrue(count >= 0, "Decrement must be done with positive value");
        Integer newCounter = quota.getCounter() - count;
        // The counter is clamped at zero, e.g. counter 1 minus 3 is stored as 0, so it never goes
        // negative.
        if (newCounter < 0) {
            newCounter = 0;
        }
        quota.setCounter(newCounter);
        quota.save();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void recalculateUserQuotas() {
        Collection<OrganizationQuota> quotas = getOrganizationQuotas("DATA_USER_QUOTA");

        for (OrganizationQuota quota : quotas) {
            recalculateUserQuota(quota);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void recalculateUserQuota(OrganizationQuota quota) {
        // Replaces the stored counter with a fresh count, undoing any drift from incremental
        // updates.
        quota.setCounter((int) computeCounter(quota));
        quota.save();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int countUserQuota(OrganizationQuota quota) {
        return (int) computeCounter(quota);
    }

    /**
     * The server quota has no organization, so it counts only the organizations linked to it.
     */
    private long computeCounter(OrganizationQuota quota) {
        long numberOfUsersDirectlyInOrganization = 0;
        if (quota.getOrganization() != null) {
            numberOfUsersDirectlyInOrganization = getNumberOfUsersDirectlyInOrganization(quota.getOrganization());
        }

        // organizations linked by QuotaParent count for their own quota value if they have one,
        // otherwise for the users directly inside them
        long numberOfUsersDirectlyInLinkedOrganizations = getNumberOfUsersDirectlyInLinkedOrganizations(quota);
        return numberOfUsersDirectlyInOrganization + numberOfUsersDirectlyInLinkedOrganizations;
    }

    private long getNumberOfUsersDirectlyInOrganization(Organization organization) {
        long numberOfUsersDirectlyInOrganization = 0;
        // With protection active only users allowed to connect are counted, matching what the
        // trigger adds and removes.
        if (QuotaHelper.isActiveUserProtection()) {
            numberOfUsersDirectlyInOrganization = VDocManagers.getDirectoryManager().countUsersByOrganizationWithConnectionAllowed(organization);
        } else {
            numberOfUsersDirectlyInOrganization = VDocManagers.getDirectoryManager().countUsersByOrganization(organization);
        }
        return numberOfUsersDirectlyInOrganization;
    }

    private long getNumberOfUsersDirectlyInLinkedOrganizations(OrganizationQuota quota) {
        long numberOfUsersDirectlyInLinkedOrganizations = 0;
        QueryResult<Organization> organizationsLinkedToQuota = VDocManagers.getDirectoryManager().getOrganizationsByParentQuotaUser(quota);
        for (Organization organization : organizationsLinkedToQuota) {
            // if quota found, add its value to the total result, because its users are counted by that quota
            // if not we count the users directly in the organization
            OrganizationQuota organizationQuota = getOrganizationQuota(organization, "DATA_USER_QUOTA");
            if (organizationQuota == null) {
                if (QuotaHelper.isActiveUserProtection()) {
                    numberOfUsersDirectlyInLinkedOrganizations += VDocManagers.getDirectoryManager().countUsersByOrganizationWithConnectionAllowed(organization);
                } else {
                    numberOfUsersDirectlyInLinkedOrganizations += VDocManagers.getDirectoryManager().countUsersByOrganization(organization);
                }
            } else {
                numberOfUsersDirectlyInLinkedOrganizations += organizationQuota.getValue();
            }
        }
        return numberOfUsersDirectlyInLinkedOrganizations;
    }

    /** {@inheritDoc} */
    public void initializeNewQuotaCounter(OrganizationQuota quota) {
        // Pending changes are flushed so the counting queries below see the quota and organization
        // state of this transaction.
        em.flush();
        // Organizations in this quota's branch that were linked to the enclosing quota are
        // relinked to this one; the quota's own organization is skipped so it stays linked to the
        // enclosing quota.
        updateQuotaParents(getParentOrganizationQuota(quota.getOrganization(), quota.getName(), false), quota, quota.getOrganization(), true);

        int currentCount = 0;
        if (StringUtils.equals("DATA_USER_QUOTA", quota.getName())) {
            currentCount = countUserQuota(quota);
        }
        // A quota below the users it already covers is refused with the current count in the
        // message.
        if (currentCount > quota.getValue()) {
            throw new QuotaMaxDirectoryUserException("error.quota.max.directory.user", new String[] { String.valueOf(currentCount) });
        } else {
            // The enclosing quota now carries this quota's whole value instead of the users it
            // counted before, e.g. value 10 over 4 users raises the parent by 6, which throws if
            // the parent is full.
            int difference = quota.getValue() - currentCount;
            if (quota.getOrganization() != null) {
                incrementCounterWithCheck(quota.getOrganization(), quota.getName(), difference, false);
            }
            // The new quota starts at the number of users it already covers.
            updateCounterValue(quota, currentCount);
        }
    }

    /** {@inheritDoc} */
    public void removeQuotaCounter(OrganizationQuota quota) {
        em.flush();
        int currentCount = 0;
        if (StringUtils.equals("DATA_USER_QUOTA", quota.getName())) {
            currentCount = countUserQuota(quota);
        }
        // Reverses initializeNewQuotaCounter: the enclosing quota gives back the reserved value
        // and keeps only the users actually counted.
        int difference = quota.getValue() - currentCount;
        if (quota.getOrganization() != null) {
            decrementCounter(quota.getOrganization(), quota.getName(), difference, false);
        }

        // With no organization given, every organization linked to this quota is relinked to the
        // enclosing quota.
        updateQuotaParents(quota, getParentOrganizationQuota(quota.getOrganization(), quota.getName(), false), null, true);
    }

    /** {@inheritDoc} */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getCounterValue(OrganizationQuota quota) {
        return quota.getCounter();
    }

    public void updateCounterValue(OrganizationQuota quota, long counter) {
        quota.setCounter((int) counter);
        quota.save();
    }

    /** {@inheritDoc} */
    public void recalculateQuotaParents() {
        QueryResult<Organization> organizations = VDocManagers.getDirectoryManager().getAllOrganizations();
        for (Organization organization : organizations) {
            // All links are cleared first so the passes below, which only claim organizations with
            // no link, rebuild them from scratch.
            organization.setParentQuotaUser(null);
            organization.save(VDocManagers.getDirectoryManager().getSysadminContext());
        }

        // Quotas are processed from the deepest organization up to the server quota
        TreeMap<String, OrganizationQuota> map = new TreeMap<String, OrganizationQuota>();
        Collection<OrganizationQuota> quotas = getOrganizationQuotas("DATA_USER_QUOTA");
        for (OrganizationQuota quota : quotas) {
            if (quota.getOrganization() == null) {
                // The empty key sorts first, so after the reversal below the server quota is
                // handled last and picks up everything still unlinked.
                map.put("", quota);
            } else {
                map.put(quota.getOrganization().getSecurityPath(), quota);
            }
        }

        List<OrganizationQuota> quotaList = new ArrayList<OrganizationQuota>(map.values());
        // Descending security paths put a branch's deeper quotas before their ancestors, e.g. path
        // a/b before a, so each organization is claimed by its closest quota and each quota's own
        // organization by an enclosing one.
        Collections.reverse(quotaList);
        for (OrganizationQuota quota : quotaList) {
            updateQuotaParents(null, quota, quota.getOrganization(), true);
        }
    }

    /** {@inheritDoc} */
    public void updateQuotaParent(Organization organization, OrganizationQuota newParent) {
        organization.setParentQuotaUser(newParent);
        organization.save(VDocManagers.getDirectoryManager().getSysadminContext());
    }

    /** {@inheritDoc} */
    public void updateQuotaParents(OrganizationQuota oldParent, OrganizationQuota newParent, Organization organization, boolean excludeCurrentOrga) {
        QueryResult<Organization> organizations = null;
        // When an organization is given, only the organizations of its branch are updated.
        if (organization == null) {
            // Without an organization every organization linked to oldParent is relinked;
            // oldParent null selects unlinked organizations, as in recalculateQuotaParents.
            organizations = VDocManagers.getDirectoryManager().getOrganizationsByParentQuotaUserWithNonZeroStatus(oldParent);
        } else {
            // The security path with % appended matches the organization and everything below it.
            organizations = VDocManagers.getDirectoryManager().getOrganizationsByParentQuotaUserAndSecurityPathWithNonZeroStatus(oldParent, organization
                    .getSecurityPath()
                    + "%");
        }
        for (Organization orga : organizations) {
            // excludeCurrentOrga keeps the organization that owns the quota linked to its
            // enclosing quota, so its value is counted upward.
            if (excludeCurrentOrga && organization != null && orga.equals(organization)) {
                continue;
            }
            orga.setParentQuotaUser(newParent);
        }
    }

    /** {@inheritDoc} */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getOrganizationsQuotasSum(String name) {
        long sum = 0;
        for (OrganizationQuota quota : getOrganizationQuotas(name)) {
            // The server quota is left out so only quotas shared among organizations are summed;
            // the sum is kept in a long to hold totals beyond the int range.
            if (quota.getOrganization() != null) {
                sum += (long) quota.getValue();
            }
        }
        return sum;
    }

    /** {@inheritDoc} */
    public void checkFilecenterQuota(Organization organization) {
        checkFilecenterQuota(VDocManagers.getQuotaManager().getOrganizationQuota(organization, "DATA_FILECENTER_QUOTA"));
    }

    /** {@inheritDoc} */
    public void checkFilecenterQuota(OrganizationQuota filecenterQuota) {
        // A server-level filecenter quota, or none, skips every check.
        if (filecenterQuota != null && filecenterQuota.getOrganization() != null) {
            Organization organization = filecenterQuota.getOrganization();

            long filecenterSpace = getFilecenterSpace(organization);

            // Checks the quota size is superior to the used filecenter poolspace
            if (filecenterSpace > filecenterQuota.getValue()) {
                throw new VDocException("wdr.error.badUsage.quotaInferiorToDataStoreSize", new String[] { String.valueOf(filecenterSpace) });
            }

            // Checks the quota size is superior to the quotas of the children already set
            long childOrgaReservedFCQuota = getReservedFilecenterSpaceForChildOrganizations(organization, null, null);
            // Second check: children with their own quota count for that value, others for their
            // used space plus their descendants.
            if (childOrgaReservedFCQuota > filecenterQuota.getValue()) {
                throw new VDocException("LG_ORGANIZATION_QUOTA_ERROR_QUOTA_SMALLER_THAN_CHILDREN", new String[] { String.valueOf(childOrgaReservedFCQuota) });
            }

            // Checks the quota is smaller than the parent quotas (-itself)
            // Check for the organization if a parent an quota is already set
            OrganizationQuota parentQuota = VDocManagers.getQuotaManager().getParentOrganizationQuota(organization, "DATA_FILECENTER_QUOTA", false);
            // Third check: an organization quota above this one must fit its other children plus
            // the new value, e.g. parent 100, siblings 60 and new 50 give 110 and leave 40
            // available.
            if (parentQuota != null && parentQuota.getOrganization() != null) {
                // This organization is excluded so its previous reservation isn't counted along
                // with its new value.
                long nbParentReservedFCQuota = getReservedFilecenterSpaceForChildOrganizations(parentQuota.getOrganization(), organization, null);
                if (parentQuota.getValue() < (nbParentReservedFCQuota + filecenterQuota.getValue())) {
                    long availableQuota = parentQuota.getValue() - nbParentReservedFCQuota;
                    throw new VDocException("LG_ORGANIZATION_QUOTA_ERROR_QUOTA_LARGER_THAN_PARENT", new String[] { String.valueOf(availableQuota) });
                }
            } else { // Checks the quota is smaller than the allowed asked licence quotas
                long allowedMaxQuota = LicenseHelper.getMaxDocumentsSpacesSize();
                // A license limit of -1 skips the root-level check.
                if (allowedMaxQuota != -1) {
                    Collection<Organization> rootOrganizations = null;
                    long totalReservedSpace = 0;

                    // Retrieves all the root organizations
                    rootOrganizations = VDocManagers.getDirectoryManager().getOrganizations(null);

                    // Sums the reserved space of all the root organizations
                    for (Organization orga : rootOrganizations) {
                        // The organization under check is excluded here too so its new value
                        // replaces whatever it reserved before.
                        totalReservedSpace += getReservedFilecenterSpace(orga, organization, null);
                    }

                    // Checks the quota is smaller than the asked licence quotas
                    if (allowedMaxQuota < (totalReservedSpace + filecenterQuota.getValue())) {
                        long availableQuota = allowedMaxQuota - totalReservedSpace;
                        throw new VDocException("LG_ORGANIZATION_QUOTA_ERROR_QUOTA_LARGER_THAN_LICENCE", new String[] { String.valueOf(availableQuota) });
                    }
                }
            }
        }
    }

    /**
     * Récupère l'ensemble des quotas des organisations enfant. Utilisé par la méthode checkFilecenterQuota.
     */
    public long getReservedFilecenterSpaceForChildOrganizations(Organization organization, Organization excludedOrganization, Long excludedDatastoreId) {
        long childOrgaReservedSpace = 0;
        Collection<Organization> childrenOrganizations = organization.getOrganizations();
        for (Organization child : childrenOrganizations) {
            childOrgaReservedSpace += getReservedFilecenterSpace(child, excludedOrganization, excludedDatastoreId);
        }
        return childOrgaReservedSpace;
    }

    /**
     * Récupère le quota de stockage de l'organisation s'il existe, sinon l'espace utilisé additionné aux espaces réservés de ses filles.
     * 
     * <b>excludedOrganization</b> permet d'exclure une organisation (et ses filles) du calcul.
     * 
     * <b>excludedDatastoreId</b> est transmis tel quel lors du parcours des organisations filles.
     */
    @SuppressWarnings("deprecation")
    public long getReservedFilecenterSpace(Organization organization, Organization excludedOrganization, Long excludedDatastoreId) {
        // Returning 0 for the excluded organization also drops its whole subtree, since recursion
        // stops there.
        if (organization == null || organization.equals(excludedOrganization)) {
            return 0;
        }

        // Checks the quota of the organization tree
        OrganizationQuota quota = VDocManagers.getQuotaManager().getOrganizationQuota(organization, "DATA_FILECENTER_QUOTA");
        long reservedSpace = 0;

        // An organization's own quota stands for its whole branch, so its children aren't visited.
        if (quota != null) {
            reservedSpace = quota.getValue();
        } else {
            // Checks the used space
            reservedSpace = getFilecenterSpace(organization);

            Collection<Organization> childrenOrganizations = organization.getOrganizations();
            for (Organization child : childrenOrganizations) {
                reservedSpace += getReservedFilecenterSpace(child, excludedOrganization, excludedDatastoreId);
            }
        }

        return reservedSpace;
    }

    @SuppressWarnings("deprecation")
    protected long getFilecenterSpace(Organization organization) {
        long space = 0;
        // Uses reflection to call the webdrive service
        try {
            Class webdriveServiceAccessClass = Class.forName("com.galtefen.webdrive.services.WebdriveServiceAccess");
            Method getReservedSpace = webdriveServiceAccessClass.getMethod("getReservedSpace", Long.class, Long.class);

            // The service method is static, hence the null target; the first argument is the
            // organization's JDO id and the second is passed as null.
            space = ((Long) getReservedSpace.invoke(null, organization.getJdoId(), null)).longValue();
        } catch (Exception e) {
            throw new VDocException(e);
        }

        // The value is divided by 1024 twice with integer division, e.g. 5,242,880 becomes 5 and
        // anything below 1,048,576 becomes 0, so it is compared in the same unit as the quota
        // values.
        return space / 1024 / 1024;
    }

}
