// Stand-in for the platform's persisted directory objects: the fields every directory entity shares.
package com.galtefen.vdoc.directory.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.ldap.entities.LdapServerEntity;
import com.galtefen.vdp.resource.domain.ResourceTable;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class DirectoryObjectEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public int status;

	public String description;

	public String label;

	public String externalId;

	@ManyToOne
	public LdapServerEntity server;

	public long jdoId;

	public Date created;

	@ManyToOne
	public UserEntity createdBy;

	public Date modified;

	@ManyToOne
	public UserEntity modifiedBy;

	public Long securityId;

	@Embedded
	public ResourceTable resourceTable;

	public void setStatus(int status) {
		this.status = status;
	}
}
