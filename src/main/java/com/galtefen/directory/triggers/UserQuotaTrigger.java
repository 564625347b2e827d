/*
 * Keeps the DATA_USER_QUOTA counter of the nearest enclosing organization quota in step with user
 * lifecycle events. A new user is counted before its first save and uncounted before deletion.
 * Field changes go to handlers for connection permission and organization moves. With user
 * protection active, counting depends on the enabled flag, connection permission and status. Every
 * counter change goes through the quota manager, whose increment throws when the quota value would
 * be passed, which stops the save or move.
 */
package com.galtefen.directory.triggers;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.QuotaHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.sdk.triggers.base.BaseObjectTrigger;
import com.galtefen.vdp.utils.Logger;

/**
 * Gestion des créations/destructions/déplacements d'utilisateurs. 
 */
public class UserQuotaTrigger extends BaseObjectTrigger<User> {

    protected static Logger log = Logger.getLogger(UserQuotaTrigger.class);
    private static final long serialVersionUID = -548033311846537880L;

    /** {@inheritDoc} */
    public void onBeforeSave(User user) {
        // Only a first save is counted: users already persistent, or with no organization, are
        // skipped so later updates never count twice.
        if (user.isPersistent() || user.getOrganization() == null) {
            return;
        }
        // The condition reduces to: protection off, or user enabled; so only a disabled user under
        // active protection is left out of the counter.
        if ((!QuotaHelper.isActiveUserProtection() || user.isEnable())
                || !QuotaHelper.isActiveUserProtection()) {
            // includeSelf true makes the user's own organization's quota the first candidate
            // before walking up to its ancestors and then to the server quota.
            VDocManagers.getQuotaManager().incrementCounterWithCheck(user.getOrganization(),
                    "DATA_USER_QUOTA", 1, true);
        }
    }

    /** {@inheritDoc} */
    public void onBeforeDelete(User user) {
        // A user without id was never saved, so it was never counted and nothing is taken off.
        if (user.getId() == null || user.getOrganization() == null) {
            return;
        }
        // Mirrors onBeforeSave so a deletion takes off exactly what the creation added.
        if ((!QuotaHelper.isActiveUserProtection() || user.isEnable())
                || !QuotaHelper.isActiveUserProtection()) {
            VDocManagers.getQuotaManager().decrementCounter(user.getOrganization(),
                    "DATA_USER_QUOTA", 1, true);
        }
    }

    /** {@inheritDoc} */
    public void onFieldChanged(User user, String fieldName, Object oldValue,
            Object newValue) {
        if (user.getId() == null || user.getOrganization() == null) {
            return;
        }
        // Other field changes leave the counters as they are.
        if ("connectionAllowed".equals(fieldName)) {
            onConnectionAllowedChanged(user, (Boolean) oldValue, (Boolean) newValue);
        } else if ("organization".equals(fieldName)) {
            onParentChanged(user, (Organization) oldValue, (Organization) newValue);
        }
    }

    protected void onConnectionAllowedChanged(User user, boolean oldStatus, boolean newStatus) {
        // With protection off the counter doesn't depend on the connection flag, so nothing moves;
        // users of status 0 are also left out.
        if (!QuotaHelper.isActiveUserProtection() || user.getStatus() == 0) {
            return;
        }
        // Granting access counts the user and may throw if the quota is full; revoking it frees
        // one unit.
        if (newStatus) {
            VDocManagers.getQuotaManager().incrementCounterWithCheck(user.getOrganization(),
                    "DATA_USER_QUOTA", 1, true);
        } else {
            VDocManagers.getQuotaManager().decrementCounter(user.getOrganization(),
                    "DATA_USER_QUOTA", 1, true);
        }
    }

    protected void onParentChanged(User user, Organization oldParent, Organization newParent) {
        // With protection active only users of status 1 are moved between counters; with it off
        // every user is moved.
        if (QuotaHelper.isActiveUserProtection() && user.getStatus() != 1) {
            return;
        }
        OrganizationQuota oldQuota = VDocManagers.getQuotaManager().getParentOrganizationQuota(oldParent, "DATA_USER_QUOTA", true);
        OrganizationQuota newQuota = VDocManagers.getQuotaManager().getParentOrganizationQuota(newParent, "DATA_USER_QUOTA", true);
        // A move that stays under one quota leaves counters unchanged, e.g. both parents resolving
        // to the server quota.
        if (ObjectUtils.equals(oldQuota, newQuota)) {
            return;
        }
        // Incrementing the target first means a full target throws before the old quota is
        // decremented, so neither counter changes.
        VDocManagers.getQuotaManager().incrementCounterWithCheck(newQuota, 1);
        VDocManagers.getQuotaManager().decrementCounter(oldQuota, 1);
    }
}
