// Stand-in for the platform's organization: a node of the organization tree, holding users.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.path.Node;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.quota.entities.OrganizationQuotaEntity;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class Organization extends Structure implements IOrganization, Node, Securable {

	private static final long serialVersionUID = 1L;

	public Organization(OrganizationEntity entity) {
		super(entity);
	}

	public Organization() {
		this(new OrganizationEntity());
		initialize();
	}

	public Organization(Organization parent) {
		this();
		setParent(parent);
	}

	public OrganizationEntity getEntity() {
		return (OrganizationEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	/** the names from the root, each after a slash */
	public String getPath() {
		return (getParent() == null ? "" : getParent().getPath()) + "/" + getName();
	}

	public void setName(String name) {
		getEntity().name = changed("name", getEntity().name, name);
	}

	public Organization getParent() {
		return (Organization) getDomainObject(getEntity().parent);
	}

	public void setParent(Organization parent) {
		changed("parent", getParent(), parent);
		getEntity().parent = (OrganizationEntity) getEntityObject(parent);
	}

	/**
	 * @return the ids of the organization and its parents, from the root: 1/4/
	 */
	public String getSecurityPath() {
		return getEntity().securityPath;
	}

	public void setCustomType(String customType) {
		getEntity().customType = changed("customType", getEntity().customType, customType);
	}

	public void setParentQuotaUser(OrganizationQuota parentQuotaUser) {
		getEntity().parentQuotaUser = changed("parentQuotaUser", getEntity().parentQuotaUser,
				(OrganizationQuotaEntity) getEntityObject(parentQuotaUser));
	}

	public boolean isOrganizationAndParentsActive() {
		return isEnable() && (getParent() == null || getParent().isOrganizationAndParentsActive());
	}

	public Set<LocalizationScope> getGeographicalScopes() {
		return getEntity().geographicalScopes;
	}

	public Collection<Organization> getOrganizations() {
		return VDocManagers.getDirectoryManager().getOrganizations(this);
	}

	public Collection<Organization> getAllOrganizations() {
		Collection<Organization> all = new ArrayList<Organization>();
		for (Organization child : getOrganizations()) {
			all.add(child);
			all.addAll(child.getAllOrganizations());
		}
		return all;
	}

	/**
	 * A new organization counts its users in the nearest user quota above it.
	 */
	public void onBeforeCreate(IContext context) {
		super.onBeforeCreate(context);
		setParentQuotaUser(VDocManagers.getQuotaManager().getParentOrganizationQuota(getParent(), "DATA_USER_QUOTA", true));
	}

	/**
	 * A move rewrites the security paths below the organization.
	 */
	public void onBeforeUpdate(IContext context) {
		super.onBeforeUpdate(context);
		if (getFieldHistory().containsKey("parent") && VDocManagers.getSecurityTableManager() != null) {
			VDocManagers.getSecurityTableManager().applyNewSecurityPath(this);
		}
	}

	public void onAfterSave(IContext context) {
		super.onAfterSave(context);
		String securityPath = (getParent() == null ? "" : getParent().getSecurityPath()) + getId() + "/";
		getEntity().securityPath = changed("securityPath", getEntity().securityPath, securityPath);
	}

	public ResourceDefinition getResourceDefinition() {
		return null;
	}

	protected String getResourceName() {
		return getName();
	}

	protected String getResourceLabel() {
		return getName();
	}

	public long getJdoId() {
		return getEntity().jdoId;
	}

	/**
	 * @return the id of the organization in the legacy JDO store
	 */
	public Object getNativeObject() {
		return new com.galtefen.directory.jdo.beans.Organization(getJdoId());
	}

	public String getProtocolURI() {
		return getProtocolURI(false);
	}

	public void setSecurityId(Long securityId) {
		getEntity().securityId = changed("securityId", getEntity().securityId, securityId);
	}

	public void setSecurityPath(String securityPath) {
		getEntity().securityPath = changed("securityPath", getEntity().securityPath, securityPath);
	}

	public String getSecuritySegment() {
		return String.valueOf(getId());
	}

	public Securable getSecurityParent() {
		return getParent();
	}

	public Securable getOldSecurityParent() {
		return getFieldHistory().containsKey("parent") ? (Organization) getFieldHistory().get("parent") : getParent();
	}

	public void saveSecurityInfos() {
		saveNoEvents();
	}
}
