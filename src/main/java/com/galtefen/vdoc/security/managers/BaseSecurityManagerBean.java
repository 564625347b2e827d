/*
 * Stores, removes and looks up three kinds of security record, authentication keys, permissions
 * and security identifiers, through one container-injected JPA EntityManager. Each record type has
 * a find by id, a save that runs before and after event callbacks on the domain object around an
 * em.merge, and a delete guarded by the object's deleting and deleted flags. Single-row lookups
 * build a JPQL Query on em and pass it to the inherited getSingleResult. Multi-row lookups instead
 * hand JPQL text, an alias and bound values to a QueryResult named after the same persistence
 * unit, and never touch em themselves. The saving and deleting flags on the domain objects are
 * what keep event handlers from starting a second save or delete of the same record.
 */
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.DomainFieldToInitialize;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.exceptions.StopTreatmentException;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.security.domain.AuthenticationKey;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.domain.SecurityIdentifier;
import com.galtefen.vdoc.security.entities.AuthenticationKeyEntity;
import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.entities.SecurityIdentifierEntity;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.AssertionFailure;

/**
 * Abstract, so it can't be instantiated itself; subclasses inherit the injected em and every
 * method below.
 */
public abstract class BaseSecurityManagerBean extends com.galtefen.vdoc.core.base.BaseManager implements com.galtefen.vdoc.security.managers.BaseSecurityManager {

    private static final long serialVersionUID = 1L;

    /**
     * Injected by the container for the VDocPersistence unit, the same unit name passed as text to
     * every QueryResult below; every find, merge, remove and direct query in this class goes
     * through it.
     */
    @PersistenceContext(unitName = "VDocPersistence")
    protected EntityManager em;

    /*********************
     * AuthenticationKey *
     *********************/

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AuthenticationKey getAuthenticationKey(Object key) {
        // The inherited getEJBKey reduces the key object to a Long, and when that yields null no
        // lookup is made.
        Long id = getEJBKey(key);
        try {
            if (id == null) {
                return null;
            }
            // em.find returns null rather than throwing when no row has this id; a found entity is
            // wrapped back into its domain object and cast to AuthenticationKey.
            return (AuthenticationKey) BaseDomain.getDomainObject(em.find(AuthenticationKeyEntity.class, id));
        } catch (EntityNotFoundException e) {
            // A row the provider reports as missing is treated the same as a missing key.
            return null;
        } catch (PersistenceException e) {
            // Other persistence failures go to EJBUtils.throwPersistenceException; the null below
            // is returned only if that call comes back without throwing.
            EJBUtils.throwPersistenceException(e);
            return null;
        }
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param authenticationKey
     *            the authenticationKey to save
     * @return true if the authenticationKey was saved correctly
     */
    public boolean saveAuthenticationKey(IContext ctx, AuthenticationKey authenticationKey) {
        // A record already deleted is never written back; false tells the caller nothing was
        // saved.
        if (authenticationKey.isDeleted()) {
            return false;
        }
        // Worked case: a new key has isPersistent() false and isSaving() false, so creation is
        // true and onBeforeCreate runs. A save started from inside one of its own handlers finds
        // isSaving() true, so creation is false and it takes the update branch.
        boolean creation = !authenticationKey.isPersistent() && !authenticationKey.isSaving();

        // With events disabled, the before-handlers and internalFixRecursiveSaveLoop are skipped
        // and only the merge runs.
        if (authenticationKey.isAllowEvents()) {
            try {
                // The flag is raised before any handler runs so that re-entrant saves see it. The
                // finally block clears it on every exit, including a veto.
                authenticationKey.setSaving(true);
                authenticationKey.fireFieldsChanged(ctx);
                if (creation) {
                    authenticationKey.onBeforeCreate(ctx);
                } else {
                    authenticationKey.onBeforeUpdate(ctx);
                }
                authenticationKey.onBeforeSave(ctx);
            } catch (StopTreatmentException e) {
                // A StopTreatmentException from any before-handler vetoes the save: nothing is
                // merged, no after-event fires, and false is returned.
                return false;
            } finally {
                authenticationKey.setSaving(false);
            }

            authenticationKey.internalFixRecursiveSaveLoop(ctx);
        }

        // Kept because merge returns a different, managed instance; this reference is the one the
        // domain object held before the merge.
        AuthenticationKeyEntity oldEntity = authenticationKey.getEntity();

        try {
            // Unmodified records skip the merge, so getEntity() still returns oldEntity and the id
            // step below leaves it as it was.
            if (authenticationKey.isModified()) {
                authenticationKey.setEntity(em.merge(oldEntity));
            }
        } catch (PersistenceException e) {
            EJBUtils.throwPersistenceException(e);
        }

        // If the pre-merge instance had no id, it receives the merged instance's id, so code still
        // holding the earlier instance sees the same id. For example, a new key whose entity id is
        // null is merged, and the managed copy's id is written back onto oldEntity.
        if (oldEntity.getId() == null) {
            oldEntity.setId(authenticationKey.getEntity().getId());
        }

        // After-events run only once the merge has gone through. They use the creation value
        // computed before the before-events, so the create and update branches match on both
        // sides.
        if (authenticationKey.isAllowEvents()) {
            if (creation) {
                authenticationKey.onAfterCreate(ctx);
            } else {
                authenticationKey.onAfterUpdate(ctx);
            }
            authenticationKey.onAfterSave(ctx);
            // After-handlers may change the record again, so it is merged a second time when
            // isModified() reports a change; a change made here fires no further events.
            AuthenticationKeyEntity oldEntityAfterEvent = authenticationKey.getEntity();
            try {
                if (authenticationKey.isModified()) {
                    authenticationKey.setEntity(em.merge(oldEntityAfterEvent));
                }
            } catch (PersistenceException e) {
                EJBUtils.throwPersistenceException(e);
            }
        }

        return true;
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param authenticationKey
     *            the authenticationKey to delete
     */
    public void deleteAuthenticationKey(IContext ctx, AuthenticationKey authenticationKey) {
        // The deleting flag is set before onBeforeDelete and is not cleared in this method. A
        // delete called again from a handler, or any later call, therefore returns here at once.
        if (authenticationKey.isDeleted() || authenticationKey.isDeleting()) {
            return;
        }

        // A record that was never persisted has no row to remove. It is only flagged, and neither
        // before-delete nor after-delete events fire.
        if (!authenticationKey.isPersistent()) {
            authenticationKey.setDeleting(true);
            authenticationKey.setDeleted(true);
            return;
        }

        authenticationKey.setDeleting(true);
        if (authenticationKey.isAllowEvents()) {
            authenticationKey.onBeforeDelete(ctx);
        }

        try {
            // JPA remove needs a managed instance, so a detached entity is merged into the
            // persistence context first and the merged copy is removed.
            if (em.contains(authenticationKey.getEntity())) {
                em.remove(authenticationKey.getEntity());
            } else {
                em.remove(em.merge(authenticationKey.getEntity()));
            }
        } catch (EntityNotFoundException e) {
        } catch (AssertionFailure e) {
            // On a Hibernate AssertionFailure from the remove path, the row is loaded afresh by
            // entity class and numeric id, and that instance is removed instead.
            em.remove(em.find(authenticationKey.getEntity().getClass(), authenticationKey.getId().toLong()));
        }
        // Also reached when the remove raised EntityNotFoundException, which is swallowed, so the
        // record still ends flagged deleted and after-delete events still fire.
        authenticationKey.setDeleted(true);
        if (authenticationKey.isAllowEvents()) {
            authenticationKey.onAfterDelete(ctx);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public com.galtefen.vdoc.security.domain.AuthenticationKey getAuthenticationByKey(java.lang.String key) {
        // Null is rejected with IllegalArgumentException before any query is built; every named
        // lookup below checks each object parameter the same way.
        if (key == null) {
            throw new IllegalArgumentException("getAuthenticationByKey : key parameter should not be null");
        }

        // No domain object scopes this lookup, so getSingleResult receives a null context.
        BaseDomain contextDomain = null;
        Query queryAuthenticationKeyEntity = em
                .createQuery("SELECT table FROM AuthenticationKeyEntity AS table WHERE table.key = :key");
        // The string goes through BaseDomain.getEntityObject before binding, as every parameter of
        // a direct Query in this class does.
        queryAuthenticationKeyEntity.setParameter("key", BaseDomain.getEntityObject(key));
        // getSingleResult turns the matching entity into an AuthenticationKey; how zero or several
        // matching rows are handled is decided there.
        com.galtefen.vdoc.security.domain.AuthenticationKey ret = (com.galtefen.vdoc.security.domain.AuthenticationKey) getSingleResult(
                queryAuthenticationKeyEntity, contextDomain);
        return ret;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<AuthenticationKey> getAuthenticationByUser(com.galtefen.vdoc.directory.domain.User user) {
        if (user == null) {
            throw new IllegalArgumentException("getAuthenticationByUser : user parameter should not be null");
        }

        // The user becomes the context domain, and the DomainFieldToInitialize ties the results'
        // user field, typed IUser, to that same user.
        BaseDomain contextDomain = user;
        // The QueryResult gets the persistence unit name, the JPQL, the alias "table" that the
        // query uses, the context domain and the field to initialize.
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.AuthenticationKey> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.AuthenticationKey>(
                "VDocPersistence", "SELECT table FROM AuthenticationKeyEntity AS table WHERE table.user = :user",
                "table", contextDomain, new com.galtefen.vdoc.core.domain.DomainFieldToInitialize(
                        "user", com.galtefen.vdoc.sdk.interfaces.IUser.class, user));
        // Bound under the name :user used in the JPQL, as the domain object itself rather than
        // through getEntityObject as the direct queries do.
        result.addParameter("user", user);
        return result;
    }

    /******************
     * Permission *
     ******************/

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Permission getPermission(Object key) {
        // Same id lookup as getAuthenticationKey, against PermissionEntity.
        Long id = getEJBKey(key);
        try {
            if (id == null) {
                return null;
            }
            // A missing id gives null from em.find, which is then passed to getDomainObject.
            return (Permission) BaseDomain.getDomainObject(em.find(PermissionEntity.class, id));
        } catch (EntityNotFoundException e) {
            return null;
        } catch (PersistenceException e) {
            EJBUtils.throwPersistenceException(e);
            return null;
        }
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param permission
     *            the permission to save
     * @return true if the permission was saved correctly
     */
    public boolean savePermission(IContext ctx, Permission permission) {
        if (permission.isDeleted()) {
            return false;
        }
        // Same creation rule as the other saves: a permission counts as new only when it is
        // neither persisted nor already inside a save.
        boolean creation = !permission.isPersistent() && !permission.isSaving();

        if (permission.isAllowEvents()) {
            try {
                permission.setSaving(true);
                permission.fireFieldsChanged(ctx);
                if (creation) {
                    permission.onBeforeCreate(ctx);
                } else {
                    permission.onBeforeUpdate(ctx);
                }
                permission.onBeforeSave(ctx);
            } catch (StopTreatmentException e) {
                // A veto here leaves the permission unmerged, but the saving flag is still cleared
                // by the finally block.
                return false;
            } finally {
                permission.setSaving(false);
            }

            permission.internalFixRecursiveSaveLoop(ctx);
        }

        PermissionEntity oldEntity = permission.getEntity();

        try {
            if (permission.isModified()) {
                permission.setEntity(em.merge(oldEntity));
            }
        } catch (PersistenceException e) {
            EJBUtils.throwPersistenceException(e);
        }

        // Copies the generated id back onto the instance held before the merge, as in
        // saveAuthenticationKey.
        if (oldEntity.getId() == null) {
            oldEntity.setId(permission.getEntity().getId());
        }

        if (permission.isAllowEvents()) {
            if (creation) {
                permission.onAfterCreate(ctx);
            } else {
                permission.onAfterUpdate(ctx);
            }
            permission.onAfterSave(ctx);
            // Captured after onAfterSave, because that handler may have replaced or modified the
            // entity.
            PermissionEntity oldEntityAfterEvent = permission.getEntity();
            try {
                if (permission.isModified()) {
                    permission.setEntity(em.merge(oldEntityAfterEvent));
                }
            } catch (PersistenceException e) {
                EJBUtils.throwPersistenceException(e);
            }
        }

        return true;
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param permission
     *            the permission to delete
     */
    public void deletePermission(IContext ctx, Permission permission) {
        // Guards against both completed and in-progress deletes, so an onBeforeDelete handler that
        // deletes the same permission returns here.
        if (permission.isDeleted() || permission.isDeleting()) {
            return;
        }

        if (!permission.isPersistent()) {
            permission.setDeleting(true);
            permission.setDeleted(true);
            return;
        }

        permission.setDeleting(true);
        if (permission.isAllowEvents()) {
            permission.onBeforeDelete(ctx);
        }

        try {
            // remove needs a managed instance, so a detached permission entity is merged before
            // removal.
            if (em.contains(permission.getEntity())) {
                em.remove(permission.getEntity());
            } else {
                em.remove(em.merge(permission.getEntity()));
            }
        } catch (EntityNotFoundException e) {
        } catch (AssertionFailure e) {
            // Fallback removal of a freshly found instance, keyed by the entity's class and the
            // domain id as a long.
            em.remove(em.find(permission.getEntity().getClass(), permission.getId().toLong()));
        }
        // Set even when the row was already gone, so a later savePermission returns false.
        permission.setDeleted(true);
        if (permission.isAllowEvents()) {
            permission.onAfterDelete(ctx);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByObject(java.lang.String objectUri) {
        if (objectUri == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObject : objectUri parameter should not be null");
        }

        // Plain string parameters give no domain context, so null is passed to the QueryResult.
        BaseDomain contextDomain = null;
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.objectUri = :objectUri", "table",
                contextDomain);
        result.addParameter("objectUri", objectUri);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsBySubject(java.lang.String subjectUri) {
        if (subjectUri == null) {
            throw new IllegalArgumentException("getGenericPermissionsBySubject : subjectUri parameter should not be null");
        }

        BaseDomain contextDomain = null;
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.subjectUri = :subjectUri", "table",
                contextDomain);
        result.addParameter("subjectUri", subjectUri);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByObjectAndType(java.lang.String objectUri,
            java.lang.String type) {
        if (objectUri == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObjectAndType : objectUri parameter should not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObjectAndType : type parameter should not be null");
        }

        BaseDomain contextDomain = null;
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.objectUri = :objectUri AND table.type = :type",
                "table", contextDomain);
        result.addParameter("objectUri", objectUri);
        result.addParameter("type", type);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByObjectTypeAndSubject(java.lang.String objectUri,
            java.lang.String type, java.lang.String subjectUri) {
        if (objectUri == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObjectTypeAndSubject : objectUri parameter should not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObjectTypeAndSubject : type parameter should not be null");
        }
        if (subjectUri == null) {
            throw new IllegalArgumentException("getGenericPermissionsByObjectTypeAndSubject : subjectUri parameter should not be null");
        }

        BaseDomain contextDomain = null;
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.objectUri = :objectUri AND table.type = :type AND table.subjectUri = :subjectUri",
                "table", contextDomain);
        result.addParameter("objectUri", objectUri);
        result.addParameter("type", type);
        result.addParameter("subjectUri", subjectUri);
        return result;
    }

    /**
     * Type alone selects the rows; object and subject vary freely.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByType(java.lang.String type) {
        if (type == null) {
            throw new IllegalArgumentException("getGenericPermissionsByType : type parameter should not be null");
        }

        BaseDomain contextDomain = null;
        com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission> result = new com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.security.domain.Permission>(
                "VDocPersistence", "SELECT table FROM PermissionEntity AS table WHERE table.type = :type", "table",
                contextDomain);
        result.addParameter("type", type);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public com.galtefen.vdoc.security.domain.Permission findExistingPermissionNoFilters(java.lang.String objectUri,
            java.lang.String type, java.lang.String subjectUri) {
        if (objectUri == null) {
            throw new IllegalArgumentException("findExistingPermissionNoFilters : objectUri parameter should not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("findExistingPermissionNoFilters : type parameter should not be null");
        }
        if (subjectUri == null) {
            throw new IllegalArgumentException("findExistingPermissionNoFilters : subjectUri parameter should not be null");
        }

        BaseDomain contextDomain = null;
        Query queryPermissionEntity = em
                .createQuery("SELECT table FROM PermissionEntity AS table WHERE table.objectUri = :objectUri AND table.type = :type AND table.subjectUri = :subjectUri AND table.organizationFilterType = 0 AND table.localizationFilterType = 0");
        queryPermissionEntity.setParameter("objectUri", BaseDomain.getEntityObject(objectUri));
        queryPermissionEntity.setParameter("type", BaseDomain.getEntityObject(type));
        queryPermissionEntity.setParameter("subjectUri", BaseDomain.getEntityObject(subjectUri));
        // Returns at most the object that getSingleResult builds from the query, with no context
        // domain.
        com.galtefen.vdoc.security.domain.Permission ret = (com.galtefen.vdoc.security.domain.Permission) getSingleResult(
                queryPermissionEntity, contextDomain);
        return ret;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public com.galtefen.vdoc.security.domain.Permission findExistingPermission(java.lang.String objectUri,
            java.lang.String type, java.lang.String subjectUri,
            com.galtefen.vdoc.directory.domain.Organization organizationFilter, int organizationFilterType,
            com.galtefen.vdoc.directory.domain.Localization localizationFilter, int localizationFilterType) {
        if (objectUri == null) {
            throw new IllegalArgumentException("findExistingPermission : objectUri parameter should not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("findExistingPermission : type parameter should not be null");
        }
        if (subjectUri == null) {
            throw new IllegalArgumentException("findExistingPermission : subjectUri parameter should not be null");
        }

        // The organization, which may be null, is the context domain for getSingleResult; the
        // localization is not used as context.
        BaseDomain contextDomain = organizationFilter;
        // The JPQL is assembled per call. A null filter becomes "is null", because "= :param"
        // never matches a null column, and only a non-null filter gets a named parameter. For
        // example, a null organizationFilter with a set localizationFilter gives
        // "table.organizationFilter is null" and "table.localizationFilter = :localizationFilter",
        // with six parameters bound.
        Query queryPermissionEntity = em
                .createQuery("SELECT table FROM PermissionEntity AS table WHERE table.objectUri = :objectUri AND table.type = :type AND table.subjectUri = :subjectUri AND table.organizationFilter  "
                        + (organizationFilter == null ? " is null " : "= :"
                                + "organizationFilter ")
                        + " AND table.organizationFilterType = :organizationFilterType AND table.localizationFilter  "
                        + (localizationFilter == null ? " is null " : "= :"
                                + "localizationFilter ")
                        + " AND table.localizationFilterType = :localizationFilterType");
        queryPermissionEntity.setParameter("objectUri", BaseDomain.getEntityObject(objectUri));
        queryPermissionEntity.setParameter("type", BaseDomain.getEntityObject(type));
        queryPermissionEntity.setParameter("subjectUri", BaseDomain.getEntityObject(subjectUri));
        // JPA throws IllegalArgumentException when a bound name is absent from the query, so these
        // binds follow the same null tests as the query text.
        if (organizationFilter != null) {
            queryPermissionEntity.setParameter("organizationFilter", BaseDomain.getEntityObject(organizationFilter));
        }
        // Filter types are always bound, so a null filter still matches only rows whose filter
        // type equals the given int.
        queryPermissionEntity.setParameter("organizationFilterType", BaseDomain.getEntityObject(organizationFilterType));
        if (localizationFilter != null) {
            queryPermissionEntity.setParameter("localizationFilter", BaseDomain.getEntityObject(localizationFilter));
        }
        queryPermissionEntity.setParameter("localizationFilterType", BaseDomain.getEntityObject(localizationFilterType));
        // Both DomainFieldToInitialize entries pass the filter argument as given, null included,
        // together with its field name and interface.
        com.galtefen.vdoc.security.domain.Permission ret = (com.galtefen.vdoc.security.domain.Permission) getSingleResult(
                queryPermissionEntity, contextDomain,
                new DomainFieldToInitialize(
                        "organizationFilter", IOrganization.class, organizationFilter),
                new DomainFieldToInitialize("localizationFilter", ILocalization.class, localizationFilter));
        return ret;
    }

    /**
     * <p>
     * Returns permissions that have a SecurityIdentifier
     * </p>
     * @param objectType
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByIdentifierObjectType(
            java.lang.String objectType) {
        if (objectType == null) {
            throw new IllegalArgumentException("getGenericPermissionsByIdentifierObjectType : objectType parameter should not be null");
        }

        BaseDomain contextDomain = null;
        // Joins the two entities on equal values rather than through a mapped relation. A
        // permission is kept when some security identifier has the same objectUri, a
        // permissionType equal to the permission's type, and the requested objectType. The alias
        // handed over is "p", to match this query.
        QueryResult<Permission> result = new QueryResult<Permission>(
                "VDocPersistence",
                "SELECT p FROM PermissionEntity p, SecurityIdentifierEntity secId "
                        + "WHERE p.objectUri = secId.objectUri "
                        + "AND p.type = secId.permissionType "
                        + "AND secId.objectType = :objectType", "p", contextDomain);
        result.addParameter("objectType", objectType);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByOrganizationFilterTypeAndOrganizationFilter(
            int organizationFilterType, com.galtefen.vdoc.directory.domain.Organization organizationFilter) {
        // A null filter is rejected, so rows without an organization filter can't be reached
        // through this method; findExistingPermission is the lookup here that builds the "is null"
        // form.
        if (organizationFilter == null) {
            throw new IllegalArgumentException("getGenericPermissionsByOrganizationFilterTypeAndOrganizationFilter : organizationFilter parameter should not be null");
        }

        // The organization is both the context domain and the value for the results'
        // organizationFilter field, typed IOrganization.
        BaseDomain contextDomain = organizationFilter;
        QueryResult<Permission> result = new QueryResult<Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.organizationFilterType = :organizationFilterType AND table.organizationFilter = :organizationFilter",
                "table", contextDomain, new DomainFieldToInitialize(
                        "organizationFilter", IOrganization.class, organizationFilter));
        // The filter type is a primitive int, so it needs no null check and is always bound.
        result.addParameter("organizationFilterType", organizationFilterType);
        result.addParameter("organizationFilter", organizationFilter);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public QueryResult<Permission> getGenericPermissionsByLocalizationFilterTypeAndLocalizationFilter(
            int localizationFilterType, com.galtefen.vdoc.directory.domain.Localization localizationFilter) {
        // Same rule as the organization variant: only non-null localization filters can be queried
        // here.
        if (localizationFilter == null) {
            throw new IllegalArgumentException("getGenericPermissionsByLocalizationFilterTypeAndLocalizationFilter : localizationFilter parameter should not be null");
        }

        // The localization is both the context domain and the value for the results'
        // localizationFilter field, typed ILocalization.
        BaseDomain contextDomain = localizationFilter;
        QueryResult<Permission> result = new QueryResult<Permission>(
                "VDocPersistence",
                "SELECT table FROM PermissionEntity AS table WHERE table.localizationFilterType = :localizationFilterType AND table.localizationFilter = :localizationFilter",
                "table", contextDomain, new DomainFieldToInitialize(
                        "localizationFilter", ILocalization.class, localizationFilter));
        result.addParameter("localizationFilterType", localizationFilterType);
        result.addParameter("localizationFilter", localizationFilter);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SecurityIdentifier getSecurityIdentifier(Object key) {
        // Same id lookup as the other two record types, against SecurityIdentifierEntity.
        Long id = getEJBKey(key);
        try {
            if (id == null) {
                return null;
            }
            // A found entity is cast to SecurityIdentifier after getDomainObject wraps it.
            return (SecurityIdentifier) BaseDomain.getDomainObject(em.find(SecurityIdentifierEntity.class, id));
        } catch (EntityNotFoundException e) {
            return null;
        } catch (PersistenceException e) {
            EJBUtils.throwPersistenceException(e);
            return null;
        }
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param securityIdentifier
     *            the securityIdentifier to save
     * @return true if the securityIdentifier was saved correctly
     */
    public boolean saveSecurityIdentifier(IContext ctx, SecurityIdentifier securityIdentifier) {
        if (securityIdentifier.isDeleted()) {
            return false;
        }
        // Creation is decided before the saving flag is raised, so a nested save from a
        // before-handler counts as an update.
        boolean creation = !securityIdentifier.isPersistent() && !securityIdentifier.isSaving();

        if (securityIdentifier.isAllowEvents()) {
            try {
                securityIdentifier.setSaving(true);
                securityIdentifier.fireFieldsChanged(ctx);
                if (creation) {
                    securityIdentifier.onBeforeCreate(ctx);
                } else {
                    securityIdentifier.onBeforeUpdate(ctx);
                }
                securityIdentifier.onBeforeSave(ctx);
            } catch (StopTreatmentException e) {
                return false;
            } finally {
                securityIdentifier.setSaving(false);
            }

            // Runs only when events are enabled, and only after the saving flag has been cleared.
            securityIdentifier.internalFixRecursiveSaveLoop(ctx);
        }

        SecurityIdentifierEntity oldEntity = securityIdentifier.getEntity();

        try {
            if (securityIdentifier.isModified()) {
                securityIdentifier.setEntity(em.merge(oldEntity));
            }
        } catch (PersistenceException e) {
            EJBUtils.throwPersistenceException(e);
        }

        // Gives the pre-merge instance the merged instance's id when it had none, so both
        // references agree.
        if (oldEntity.getId() == null) {
            oldEntity.setId(securityIdentifier.getEntity().getId());
        }

        if (securityIdentifier.isAllowEvents()) {
            if (creation) {
                securityIdentifier.onAfterCreate(ctx);
            } else {
                securityIdentifier.onAfterUpdate(ctx);
            }
            securityIdentifier.onAfterSave(ctx);
            // A second merge happens only if an after-handler left the identifier modified.
            SecurityIdentifierEntity oldEntityAfterEvent = securityIdentifier.getEntity();
            try {
                if (securityIdentifier.isModified()) {
                    securityIdentifier.setEntity(em.merge(oldEntityAfterEvent));
                }
            } catch (PersistenceException e) {
                EJBUtils.throwPersistenceException(e);
            }
        }

        return true;
    }

    /**
     * 
     * @param ctx
     *            the context
     * @param securityIdentifier
     *            the securityIdentifier to delete
     */
    public void deleteSecurityIdentifier(IContext ctx, SecurityIdentifier securityIdentifier) {
        if (securityIdentifier.isDeleted() || securityIdentifier.isDeleting()) {
            return;
        }

        // Unsaved identifiers are just flagged; no row is removed and no delete events run.
        if (!securityIdentifier.isPersistent()) {
            securityIdentifier.setDeleting(true);
            securityIdentifier.setDeleted(true);
            return;
        }

        securityIdentifier.setDeleting(true);
        if (securityIdentifier.isAllowEvents()) {
            securityIdentifier.onBeforeDelete(ctx);
        }

        try {
            // A managed entity is removed directly, and a detached one through its merged copy.
            if (em.contains(securityIdentifier.getEntity())) {
                em.remove(securityIdentifier.getEntity());
            } else {
                em.remove(em.merge(securityIdentifier.getEntity()));
            }
        } catch (EntityNotFoundException e) {
        } catch (AssertionFailure e) {
            // On an AssertionFailure the row is re-read by class and numeric id and that instance
            // is removed.
            em.remove(em.find(securityIdentifier.getEntity().getClass(), securityIdentifier.getId().toLong()));
        }
        // Marked deleted even when the row was already missing, so later deletes return at the
        // first check.
        securityIdentifier.setDeleted(true);
        if (securityIdentifier.isAllowEvents()) {
            securityIdentifier.onAfterDelete(ctx);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public com.galtefen.vdoc.security.domain.SecurityIdentifier getSecurityIdentifierByObjectAndType(
            java.lang.String objectUri, java.lang.String permissionType) {
        if (objectUri == null) {
            throw new IllegalArgumentException("getSecurityIdentifierByObjectAndType : objectUri parameter should not be null");
        }
        if (permissionType == null) {
            throw new IllegalArgumentException("getSecurityIdentifierByObjectAndType : permissionType parameter should not be null");
        }

        // No domain object is involved, so the context passed to getSingleResult is null.
        BaseDomain contextDomain = null;
        Query querySecurityIdentifierEntity = em
                .createQuery("SELECT table FROM SecurityIdentifierEntity AS table WHERE table.objectUri = :objectUri AND table.permissionType = :permissionType");
        // Both strings pass through getEntityObject before binding, like the other direct queries.
        querySecurityIdentifierEntity.setParameter("objectUri", BaseDomain.getEntityObject(objectUri));
        querySecurityIdentifierEntity.setParameter("permissionType", BaseDomain.getEntityObject(permissionType));
        // Returns the single identifier that getSingleResult builds for the pair, cast to
        // SecurityIdentifier.
        com.galtefen.vdoc.security.domain.SecurityIdentifier ret = (com.galtefen.vdoc.security.domain.SecurityIdentifier) getSingleResult(
                querySecurityIdentifierEntity, contextDomain);
        return ret;
    }

}
