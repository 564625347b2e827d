package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.core.modification.ModificationTracer;
import com.galtefen.vdoc.directory.domain.compatibility.PortalAttribute;
import com.galtefen.vdoc.directory.entities.DirectoryObjectEntity;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IAttribute;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.ResourceTable;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Base class of all directory entities. A DirectoryObject is a view on its
 * associated entity and can be extended through attributes stored in an
 * associated resource.
 */
public abstract class DirectoryObject extends BaseDirectoryObject {

	private static final long serialVersionUID = 1L;

	public static final String DIRECTORY_EXTENSIONS_KEY = "com.galtefen.vdoc.sdk.directory.extensions";

	public static long extendedAttributeCatalogKey = -1;

	// Object-Status
	public static final int ENTITY_DELETED = 0;
	public static final int ENTITY_ACTIVED = 1;
	public static final int ENTITY_FROZEN = 2;
	public static final int ENTITY_SYSADMIN = 99;
	public static final int ENTITY_SYSTEM = 999;
	public static final int ENTITY_ANONYMOUS = -1;

	public static String EXTENDED_ATTRIBUTES_TABLE_USER = "sys_User";
	public static String EXTENDED_ATTRIBUTES_TABLE_GROUP = "sys_Group";

	/**
	 * Store old resource, identified as to delete It will be deleted during
	 * onBeforeSave() if != null;
	 */
	protected Resource resourceToDelete;

	protected Resource resource;

	public DirectoryObject(DirectoryObjectEntity entity) {
		super(entity);
	}

	public void initialize() {
		super.initialize();
		getEntity().setStatus(ENTITY_ACTIVED);
	}

	@Override
	public void onBeforeCreate(IContext context) {
		super.onBeforeCreate(context);

		// set creation information
		if (context != null) {
			// Creation data is stamped only when a context is given.
			setCreated(new Date());
			setCreatedBy(context.getUser());
		}
	}

	@Override
	public void onBeforeSave(IContext context) {
		ModificationTracer modificationTracer = TransactionHelper.getModificationTracer();
		if (modificationTracer != null) {
			modificationTracer.onBeforeSave(this);
		}
		super.onBeforeSave(context);
		// set the modification information
		if (context != null && isModified()) {
			// Modification data is stamped only when a context is given and something changed,
			// including the extended attributes.
			setModified(new Date());
			setModifiedBy(context.getUser());
		}
		if (hasResource()) {
			// stamp the reference and title on the extended attributes
			IUser user = context == null ? VDocManagers.getDirectoryManager().getSysadmin() : context.getUser();
			getExtendedAttributes().setValueInternally("sys_Reference", getResourceName(), user);
			getExtendedAttributes().setValueInternally("sys_Title", getResourceLabel(), user);
			getExtendedAttributes().save(context);
			// Once the attributes are saved, the object records their table so that hasResource()
			// can reload them in a later session.
			if (getResourceTable() == null) {
				setResourceTable(getExtendedAttributes().getResourceTable());
			}
		}
		// Runs after the replacement attributes are saved. The field is cleared so that a second
		// save does not delete the same resource again.
		if (resourceToDelete != null) {
			resourceToDelete.delete(context);
			resourceToDelete = null;
		}
	}

	@Override
	public void onAfterCreate(IContext context) {
		super.onAfterCreate(context);
	}

	@Override
	public void onAfterSave(IContext context) {
		ModificationTracer modificationTracer = TransactionHelper.getModificationTracer();
		if (modificationTracer != null) {
			modificationTracer.onAfterSave(this);
		}
		super.onAfterSave(context);
	}

	@Override
	public void onBeforeDelete(IContext context) {
		super.onBeforeDelete(context);

		ModificationTracer modificationTracer = TransactionHelper.getModificationTracer();
		if (modificationTracer != null) {
			modificationTracer.onBeforeDelete(this);
		}

		StorageResource attributes = getExtendedAttributes();
		if (attributes != null) {
			// The table link is dropped before the object is deleted. The cached resource itself
			// is kept so that onAfterDelete() can still delete it.
			setResourceTable(null);
		}
	}

	/**
	 * Deletes the extended attributes once the object has been deleted.
	 */
	@Override
	public void onAfterDelete(IContext context) {
		super.onAfterDelete(context);
		StorageResource attributes = getExtendedAttributes();
		if (attributes != null) {
			// Deleted with the sysadmin context, whatever context removed the object.
			attributes.delete(VDocManagers.getDirectoryManager().getSysadminContext());
		}
	}

	/**
	 * @return the catalog holding the directory extended attributes, or null
	 *         if the directory project does not exist
	 */
	public static Catalog getResourceCatalog() {
		if (extendedAttributeCatalogKey > 0) {
			return VDPManagers.getCatalogManager().getCatalog(extendedAttributeCatalogKey);
		} else {
			Project project = VDocManagers.getProjectManager().getProjectByName("sys_DirectoryProject", null);
			if (project == null) {
				return null;
			}
			Catalog catalog = VDPManagers.getCatalogManager().getCatalogByName("sys_Directory", 4,
					project);
			// Caches the catalog id so later calls skip the lookup by name. The key stays -1 until
			// the directory project is found, so the lookup by name repeats until then.
			extendedAttributeCatalogKey = catalog.getId().toLong();
			return catalog;
		}
	}

	/**
	 * @return the ResourceDefinition that is used to discuss with the resource.
	 */
	public abstract ResourceDefinition getResourceDefinition();

	/**
	 * Lazy loading. The loaded resource is cached until release(). Returns false when no table is
	 * linked, even if the object has a definition.
	 */
	public boolean hasResource() {
		if (resource == null) {
			ResourceTable resourceTable = getResourceTable();
			if (resourceTable != null) {
				resource = VDPManagers.getResourceManager().getResource(resourceTable.getId(),
						resourceTable.getTableName());
			}
		}
		return resource != null;
	}

	/**
	 * @return true if DirectoryObject or one of the associated resource has
	 *         been modified.
	 */
	@Override
	public boolean isModified() {
		// Calling this loads the extended attributes as a side effect.
		return super.isModified() || (hasResource() && getExtendedAttributes().isModified());
	}

	/**
	 * @return the extended attributes resource, created from the resource
	 *         definition when none exists yet
	 */
	public StorageResource getExtendedAttributes() {
		hasResource();// lazy loading
		// When nothing is stored yet, a new unsaved resource is built from the definition. The
		// result is null only when there is neither a stored resource nor a definition.
		if (resource == null && getResourceDefinition() != null) {
			resource = Resource.newInstance(getResourceName(), getResourceDefinition(), null, null);
		}
		return ((StorageResource) resource);
	}

	/**
	 * Update the resource definition. The previous values are mapped to the
	 * new definition when the property type matches.
	 */
	public void changeResourceDefintion() {
		// With no stored resource there is nothing to migrate; the first resource comes from
		// getExtendedAttributes().
		if (!hasResource()) {
			return;
		}

		if (getResourceDefinition() != null && hasResource()
				&& getResourceDefinition().equals(getExtendedAttributes().getDefinition())) {
			return;
		}
		// ** Create the new resource
		if (getResourceDefinition() != null) {
			Resource newResource = Resource.newInstance(getResourceName(), getResourceDefinition(), null, null);
			if (hasResource()) {
				// ** Copy values
				ResourceDefinition oldDef = getExtendedAttributes().getDefinition();
				for (Property property : getResourceDefinition().getProperties()) {
					Property oldProperty = oldDef.getProperty(property.getName());
					if (oldProperty != null) {
						// copy only if same type
						if (oldProperty.getType() != property.getType()) {
							continue;
						}
						newResource.setValue(property.getName(), getExtendedAttributes().getValue(property.getName()));
					}
				}
				// remove old resource
				if (resource.isPersistent()) {
					resourceToDelete = resource;
				}
			}
			resource = newResource;
		} else {
			// remove
			if (hasResource()) {
				if (resource.isPersistent()) {
					resourceToDelete = resource;
				}
				resource = null;
			}
		}
		// ensure to rebuild
		setResourceTable(null);
	}

	/**
	 * Must return a unique reference name. <br/>
	 * For example: groupName, project folder name, user name
	 */
	protected abstract String getResourceName();

	/**
	 * Must return a unique user-friendly label. <br/>
	 * For example: group label, project label, user name
	 */
	protected abstract String getResourceLabel();

	/**
	 * Change the status to disable
	 */
	public void disable() {
		setStatus(ENTITY_FROZEN);
	}

	/**
	 * Change the status to enable
	 */
	public void enable() {
		setStatus(ENTITY_ACTIVED);
	}

	/**
	 * @return true if enable
	 */
	public boolean isEnable() {
		// Only ENTITY_ACTIVED counts as enabled. Frozen, sysadmin, system and anonymous statuses
		// do not.
		return (getStatus() == ENTITY_ACTIVED);
	}

	public IModule getModule() {
		return ModulesFactory.getDirectoryModule();
	}

	/**
	 * Add attribute in the default application
	 * 
	 * @param attribute
	 * @deprecated this should be avoid. Please use instad the Form System.
	 */
	@Deprecated
	public void addAttribute(IAttribute attribute) {
		getExtendedAttributes().setValue(attribute.getName(), attribute.getValue());
	}

	/**
	 * add attributes in the default application
	 * 
	 * @param attributes
	 * @deprecated this should be avoid. Please use instad the Form System.
	 */
	@Deprecated
	public void addAttributes(Collection<IAttribute> attributes) {
		for (IAttribute attribute : attributes) {
			addAttribute(attribute);
		}
	}

	public IAttribute getAttribute(String name) {
		// The name is checked against the current definition, but the attribute is built from the
		// resource's own definition.
		if (hasResource() && getResourceDefinition().getProperty(name) != null) {
			return new PortalAttribute(getExtendedAttributes(), getExtendedAttributes().getDefinition()
					.getProperty(name));
		}
		return null;
	}

	public Collection<IAttribute> getAttributes() {
		Collection<IAttribute> result = new ArrayList<IAttribute>();
		if (hasResource()) {
			for (Property property : getResourceDefinition().getAllProperties()) {
				// System properties are not exposed as attributes.
				if (property.isSystem()) {
					continue;
				}
				result.add(getAttribute(property.getName()));
			}
		}
		return result;
	}

	/**
	 * @return the legacy long identifier of the object.
	 */
	public abstract long getJdoId();

	/**
	 * @return the OID string built from the legacy long identifier.
	 */
	public String getExternalNativeId() {
		return new OID(getJdoId()).toString();
	}

	/**
	 * Make the instance released. In other words, make the instance ready for
	 * an initialize
	 * 
	 * @see com.galtefen.vdoc.directory.domain.BaseDirectoryObject#release()
	 */
	public void release() {
		super.release();
		// Drops both cached resources, so a reused instance reloads its attributes and cannot
		// delete a stale one.
		resource = null;
		resourceToDelete = null;
	}
}
