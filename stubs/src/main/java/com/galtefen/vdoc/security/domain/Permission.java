// Stand-in for the persisted domain class of a permission
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.managers.BaseSecurityManager;

import java.util.Collection;
import java.util.List;

public class Permission extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private transient boolean importing;

	public Permission(PermissionEntity entity) {
		super(entity);
	}

	public Permission(String objectUri, String type, String subjectUri, int flag) {
		this(new PermissionEntity());
		getEntity().setObjectUri(objectUri);
		getEntity().setType(type);
		getEntity().setSubjectUri(subjectUri);
		getEntity().setFlag(flag);
	}

	public PermissionEntity getEntity() {
		return (PermissionEntity) super.getEntity();
	}

	public String getObjectUri() {
		return getEntity().getObjectUri();
	}

	public String getType() {
		return getEntity().getType();
	}

	public String getSubjectUri() {
		return getEntity().getSubjectUri();
	}

	public int getFlag() {
		return getEntity().getFlag();
	}

	public void save() {
		VDocManagers.get(BaseSecurityManager.class).savePermission(null, this);
	}

	public void delete() {
		VDocManagers.get(BaseSecurityManager.class).deletePermission(null, this);
	}

	public void setType(String type) {
		getEntity().setType(changed("type", getEntity().getType(), type));
	}

	/**
	 * @return the type before the change not yet saved, the type otherwise
	 */
	public String getPreviousType() {
		return getFieldHistory().containsKey("type") ? (String) getFieldHistory().get("type") : getType();
	}

	/** THIS: a permission on the object itself, not on the objects of a type below it */
	public boolean isInstanceType() {
		return "THIS".equals(getType());
	}

	/**
	 * @return the object the permission is set on, null for ALL
	 */
	public Object getObject() {
		return ProtocolURIHelper.getResource(getObjectUri());
	}

	/** -1 for a STOP: the permissions inherited from above do not apply */
	public int getPermissionLevel() {
		return getEntity().getPermissionLevel();
	}

	public void setPermissionLevel(int permissionLevel) {
		getEntity().setPermissionLevel(changed("permissionLevel", getEntity().getPermissionLevel(), permissionLevel));
	}

	public Collection<Integer> getFlags() {
		return List.of(getFlag());
	}

	public boolean isImporting() {
		return importing;
	}

	public void setImporting(boolean importing) {
		this.importing = importing;
	}

	public Organization getOrganizationFilter() {
		return (Organization) getDomainObject(getEntity().getOrganizationFilter());
	}

	/**
	 * @param organizationFilterType 1 the organization, 2 the organization and those below it
	 */
	public void setOrganizationFilter(Organization organizationFilter, int organizationFilterType) {
		changed("organizationFilter", getOrganizationFilter(), organizationFilter);
		getEntity().setOrganizationFilter((OrganizationEntity) getEntityObject(organizationFilter));
		getEntity().setOrganizationFilterType(changed("organizationFilterType", getEntity().getOrganizationFilterType(), organizationFilterType));
	}

	public int getOrganizationFilterType() {
		return getEntity().getOrganizationFilterType();
	}

	public Localization getLocalizationFilter() {
		return (Localization) getDomainObject(getEntity().getLocalizationFilter());
	}

	public int getLocalizationFilterType() {
		return getEntity().getLocalizationFilterType();
	}

	/**
	 * The security tables follow the permissions.
	 */
	public void onAfterCreate(IContext context) {
		super.onAfterCreate(context);
		if (VDocManagers.getSecurityTableManager() != null) {
			VDocManagers.getSecurityTableManager().applyScopePermission(this);
		}
	}

	public void onAfterUpdate(IContext context) {
		super.onAfterUpdate(context);
		if (VDocManagers.getSecurityTableManager() != null) {
			VDocManagers.getSecurityTableManager().updateScopePermission(this);
		}
	}

	public void onAfterDelete(IContext context) {
		super.onAfterDelete(context);
		if (VDocManagers.getSecurityTableManager() != null) {
			VDocManagers.getSecurityTableManager().deleteScopePermission(this);
		}
	}
}
