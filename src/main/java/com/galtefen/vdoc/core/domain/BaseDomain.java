package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;

/**
 * Base of the persisted domain objects: a view on a JPA entity (class ...entities.XEntity for the domain class
 * ...domain.X), with the hooks its manager calls around a save or a delete.
 */
public abstract class BaseDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient boolean saving;

	private transient boolean deleting;

	private transient boolean deleted;

	private transient boolean modified = true;

	private transient boolean allowEvents = true;

	public abstract Object getEntity();

	public abstract IStorageKey getId();

	/**
	 * @return the domain object viewing the entity (the entity itself when it has no domain class)
	 */
	public static Object getDomainObject(Object entity) {
		if (entity == null) {
			return null;
		}
		String name = entity.getClass().getName().replace(".entities.", ".domain.");
		if (!name.endsWith("Entity") || name.equals(entity.getClass().getName())) {
			return entity;
		}
		try {
			return Class.forName(name.substring(0, name.length() - "Entity".length()))
					.getConstructor(entity.getClass()).newInstance(entity);
		} catch (ReflectiveOperationException e) {
			return entity;
		}
	}

	/**
	 * @return the entity of a domain object, other values as they are (query parameters)
	 */
	public static Object getEntityObject(Object value) {
		return value instanceof BaseDomain ? ((BaseDomain) value).getEntity() : value;
	}

	public boolean isPersistent() {
		return getId() != null;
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

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isAllowEvents() {
		return allowEvents;
	}

	public void setAllowEvents(boolean allowEvents) {
		this.allowEvents = allowEvents;
	}

	public void fireFieldsChanged(IContext context) {
	}

	/**
	 * A hook saving the object again must not start the before-save hooks once more.
	 */
	public void internalFixRecursiveSaveLoop(IContext context) {
		saving = false;
	}

	public void onBeforeCreate(IContext context) {
	}

	public void onBeforeUpdate(IContext context) {
	}

	public void onBeforeSave(IContext context) {
	}

	public void onAfterCreate(IContext context) {
	}

	public void onAfterUpdate(IContext context) {
	}

	public void onAfterSave(IContext context) {
	}

	public void onBeforeDelete(IContext context) {
	}

	public void onAfterDelete(IContext context) {
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && getId() != null
				&& getId().equals(((BaseDomain) obj).getId());
	}

	public int hashCode() {
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}
}
