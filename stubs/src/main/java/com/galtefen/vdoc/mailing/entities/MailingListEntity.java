// Stand-in for the JPA entity of a mailing list: name, label, type, organization and creator
package com.galtefen.vdoc.mailing.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class MailingListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String name;

	public String label;

	public int listType;

	@ManyToOne
	public OrganizationEntity organization;

	@ManyToOne
	public UserEntity creator;
}
