package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.entities.DirectoryObjectEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.ldap.entities.LdapServerEntity;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.resource.domain.ResourceTable;

import java.util.Date;

/**
 * Fields shared by the directory objects: status, creation and modification, link to the extended attributes.
 */
public abstract class BaseDirectoryObject extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public BaseDirectoryObject(DirectoryObjectEntity entity) {
		super(entity);
	}

	public DirectoryObjectEntity getEntity() {
		return (DirectoryObjectEntity) super.getEntity();
	}

	public String getDescription() {
		return getEntity().description;
	}

	/** uri://vdoc/&lt;class in lower case&gt;/&lt;id&gt; */
	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + getClass().getSimpleName().toLowerCase() + "/" + getId();
	}

	public void setDescription(String description) {
		getEntity().description = changed("description", getEntity().description, description);
	}

	public String getLabel() {
		return getEntity().label;
	}

	public void setLabel(String label) {
		getEntity().label = changed("label", getEntity().label, label);
	}

	/**
	 * @return the identifier of the object in the directory it comes from (its LDAP distinguished name)
	 */
	public String getExternalId() {
		return getEntity().externalId;
	}

	public void setExternalId(String externalId) {
		getEntity().externalId = changed("externalId", getEntity().externalId, externalId);
	}

	/**
	 * @return the LDAP server the object comes from
	 */
	public LdapServer getServer() {
		return (LdapServer) getDomainObject(getEntity().server);
	}

	public void setServer(LdapServer server) {
		changed("server", getServer(), server);
		getEntity().server = (LdapServerEntity) getEntityObject(server);
	}

	public int getStatus() {
		return getEntity().status;
	}

	public void setStatus(int status) {
		getEntity().status = changed("status", getEntity().status, status);
	}

	public Date getCreated() {
		return getEntity().created;
	}

	public void setCreated(Date created) {
		getEntity().created = changed("created", getEntity().created, created);
	}

	public User getCreatedBy() {
		return (User) getDomainObject(getEntity().createdBy);
	}

	public void setCreatedBy(IUser createdBy) {
		changed("createdBy", getCreatedBy(), createdBy);
		getEntity().createdBy = (UserEntity) getEntityObject(createdBy);
	}

	public Date getModified() {
		return getEntity().modified;
	}

	public void setModified(Date modified) {
		getEntity().modified = changed("modified", getEntity().modified, modified);
	}

	public User getModifiedBy() {
		return (User) getDomainObject(getEntity().modifiedBy);
	}

	public void setModifiedBy(IUser modifiedBy) {
		changed("modifiedBy", getModifiedBy(), modifiedBy);
		getEntity().modifiedBy = (UserEntity) getEntityObject(modifiedBy);
	}

	/**
	 * @return the security id whose rows of the security tables grant access to the object
	 */
	public Long getSecurityId() {
		return getEntity().securityId;
	}

	public ResourceTable getResourceTable() {
		return getEntity().resourceTable;
	}

	public void setResourceTable(ResourceTable resourceTable) {
		getEntity().resourceTable = changed("resourceTable", getEntity().resourceTable, resourceTable);
	}

	/**
	 * Forgets what the object computed from its entity (nothing at this level).
	 */
	public void release() {
	}
}
