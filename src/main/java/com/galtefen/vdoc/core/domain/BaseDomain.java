/*
 * Wraps a persisted entity in a view that tracks edits and writes through the entity manager of
 * TransactionHelper. changed() records edits, keeping each field's first old value; save compares
 * those with the getters, fires onFieldChanged and the before and after create, update and save
 * events, writes, then clears the history. Save and delete begin and commit a transaction only
 * when none is active, and roll it back on a runtime failure. The saving and deleting flags stop a
 * hook from re-entering its own save or delete.
 */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;

/**
 * Base of the persisted domain objects: a view on an entity of the unit VDocPersistence. Saving and deleting run the
 * before/after events, which the subclasses override and which call the triggers registered for the class.
 */
public abstract class BaseDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	private BaseEntity entity;

	private boolean modified;

	private transient boolean saving;

	private transient boolean deleting;

	private transient boolean deleted;

	private transient boolean allowEvents = true;

	/**
	 * The first old value of each field changed since the last save
	 */
	private HashMap<String, Serializable> fieldHistory = new HashMap<String, Serializable>();

	protected BaseDomain(BaseEntity entity) {
		// setEntity also points the entity back at this object, so getDomainObject finds this view
		// instead of building a new one.
		setEntity(entity);
	}

	/**
	 * @return the domain object viewing the entity (one per entity instance)
	 */
	public static BaseDomain getDomainObject(BaseEntity entity) {
		if (entity == null) {
			return null;
		}
		// Unproxying first makes the class name below the real entity's, not a Hibernate proxy's.
		entity = (BaseEntity) Hibernate.unproxy(entity);
		if (entity.getDomain() == null) {
			// The domain class comes from the entity class name: a.b.entities.UserEntity gives
			// a.b.domain.User, built through its constructor taking the entity type.
			String name = entity.getClass().getName().replace(".entities.", ".domain.");
			try {
				Class.forName(name.substring(0, name.length() - "Entity".length()))
						.getConstructor(entity.getClass()).newInstance(entity);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("No domain class for " + entity.getClass().getName(), e);
			}
		}
		// The new instance is not kept above; it is read back here, so the domain constructor must
		// attach itself, as this class's constructor does through setEntity.
		return entity.getDomain();
	}

	public static BaseDomain getDomainObject(Object entity) {
		return getDomainObject((BaseEntity) entity);
	}

	/**
	 * @return the entity of a domain object, any other value as it is
	 */
	public static Object getEntityObject(Object value) {
		return value instanceof BaseDomain ? ((BaseDomain) value).getEntity() : value;
	}

	/**
	 * Sets the default values of a new object
	 */
	public void initialize() {
		modified = true;
	}

	public BaseEntity getEntity() {
		return entity;
	}

	public void setEntity(BaseEntity entity) {
		this.entity = entity;
		entity.setDomain(this);
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public boolean isPersistent() {
		return entity.getId() != null && !deleted;
	}

	public boolean isModified() {
		// An entity without id counts as modified even when no field changed.
		return modified || entity.getId() == null;
	}

	public Map<String, Serializable> getFieldHistory() {
		return fieldHistory;
	}

	/**
	 * Records the change of a field, keeping its first old value for the events.
	 * 
	 * @return the new value
	 */
	protected <T> T changed(String field, Object oldValue, T newValue) {
		if (!Objects.equals(oldValue, newValue)) {
			// Only the first old value is kept: A to B to C records A, and a later return to A
			// fires no change.
			if (!fieldHistory.containsKey(field)) {
				fieldHistory.put(field, (Serializable) oldValue);
			}
			modified = true;
		}
		return newValue;
	}

	/**
	 * Calls onFieldChanged of the triggers for each field changed since the last save.
	 */
	public void fireFieldsChanged(IContext context) {
		// A copy is iterated so that triggers which change fields, and so the history, do not
		// disturb the loop.
		for (Map.Entry<String, Serializable> change : new HashMap<String, Serializable>(fieldHistory).entrySet()) {
			Serializable newValue = (Serializable) getFieldValue(change.getKey());
			if (!Objects.equals(change.getValue(), newValue)) {
				triggerEvent(context, "onFieldChanged", change.getKey(), change.getValue(), newValue);
			}
		}
	}

	private Object getFieldValue(String field) {
		// Reads a public getter: field status tries getStatus, then isStatus, and gives null when
		// neither exists.
		String suffix = Character.toUpperCase(field.charAt(0)) + field.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return getClass().getMethod(prefix + suffix).invoke(this);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot read " + field, e);
			}
		}
		return null;
	}

	private void triggerEvent(IContext context, String event, Serializable... parameters) {
		VDocServices.getTriggerService().triggerEvent(context, this, event, true, parameters);
	}

	public void onBeforeCreate(IContext context) {
		triggerEvent(context, "onBeforeCreate");
	}

	public void onBeforeUpdate(IContext context) {
		triggerEvent(context, "onBeforeUpdate");
	}

	public void onBeforeSave(IContext context) {
		triggerEvent(context, "onBeforeSave");
	}

	public void onAfterCreate(IContext context) {
		triggerEvent(context, "onAfterCreate");
	}

	public void onAfterUpdate(IContext context) {
		triggerEvent(context, "onAfterUpdate");
	}

	public void onAfterSave(IContext context) {
		triggerEvent(context, "onAfterSave");
	}

	public void onBeforeDelete(IContext context) {
		triggerEvent(context, "onBeforeDelete");
	}

	public void onAfterDelete(IContext context) {
		triggerEvent(context, "onAfterDelete");
	}

	public void save() {
		save(null);
	}

	public void save(IContext context) {
		store(context, true);
	}

	/**
	 * Saves without running the events nor the triggers.
	 */
	public void saveNoEvents() {
		store(null, false);
	}

	private void store(IContext context, boolean events) {
		// Re-entry from a hook, or a save after delete, returns without doing anything.
		if (deleted || saving) {
			return;
		}
		// Only a call that began the transaction commits or rolls it back; inside a caller's
		// transaction that stays the caller's job.
		boolean owner = !TransactionHelper.isTransactionActive();
		if (owner) {
			TransactionHelper.beginTransaction();
		}
		// Decided before write, which assigns the id on persist.
		boolean creation = !isPersistent();
		try {
			if (events) {
				// The flag covers only the before hooks, so a save they call returns at once and
				// their edits go out with the write below.
				saving = true;
				try {
					fireFieldsChanged(context);
					if (creation) {
						onBeforeCreate(context);
					} else {
						onBeforeUpdate(context);
					}
					onBeforeSave(context);
				} finally {
					saving = false;
				}
			}
			write();
			if (events) {
				if (creation) {
					onAfterCreate(context);
				} else {
					onAfterUpdate(context);
				}
				onAfterSave(context);
				// Edits made by the after hooks set modified through changed, and this second
				// write stores them.
				if (modified) {
					write();
				}
			}
			// The history is cleared only on success, so a failed save keeps it.
			fieldHistory.clear();
			if (owner) {
				TransactionHelper.commitTransaction();
			}
		} catch (RuntimeException e) {
			if (owner) {
				TransactionHelper.rollbackTransaction();
				if (creation) {
					// The rollback undoes the insert, so the id is cleared and the next save
					// creates again.
					entity.setId(null);
				}
			}
			throw e;
		}
	}

	private void write() {
		EntityManager em = TransactionHelper.getEntityManager();
		if (entity.getId() == null) {
			em.persist(entity);
		} else {
			// merge returns the managed copy; rebinding keeps this view on it.
			setEntity(em.merge(entity));
		}
		modified = false;
	}

	public void delete() {
		delete(null);
	}

	public void delete(IContext context) {
		if (deleted || deleting) {
			return;
		}
		if (!isPersistent()) {
			// An object never stored is only marked deleted, with no events and no transaction.
			deleted = true;
			return;
		}
		boolean owner = !TransactionHelper.isTransactionActive();
		if (owner) {
			TransactionHelper.beginTransaction();
		}
		deleting = true;
		try {
			onBeforeDelete(context);
			EntityManager em = TransactionHelper.getEntityManager();
			// remove accepts only a managed instance, so a detached one is merged first.
			em.remove(em.contains(entity) ? entity : em.merge(entity));
			deleted = true;
			onAfterDelete(context);
			if (owner) {
				TransactionHelper.commitTransaction();
			}
		} catch (RuntimeException e) {
			if (owner) {
				deleted = false;
				TransactionHelper.rollbackTransaction();
			}
			throw e;
		} finally {
			deleting = false;
		}
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return getId() != null && getId().equals(((BaseDomain) obj).getId());
	}

	public int hashCode() {
		// The hash moves from identity to id once the object is saved.
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}

	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}

	public boolean isDeleting() {
		return deleting;
	}

	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isAllowEvents() {
		return allowEvents;
	}

	public void setAllowEvents(boolean allowEvents) {
		this.allowEvents = allowEvents;
	}

	/**
	 * A hook saving the object again must not start the before-save hooks once more.
	 */
	public void internalFixRecursiveSaveLoop(IContext context) {
		// Clears the saving flag, so a later save from the calling hook is no longer skipped.
		saving = false;
	}
}
