// Stand-in for the JPA entity of a mailing list: name, label, type, organization and creator
package com.galtefen.vdoc.mailing.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;

import javax.persistence.Entity;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;

import java.util.ArrayList;
import java.util.List;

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

	/** the members */
	@ManyToMany(fetch = FetchType.EAGER)
	@OrderColumn
	public List<UserEntity> users = new ArrayList<UserEntity>();

	/** the addresses of members outside the directory */
	@ElementCollection(fetch = FetchType.EAGER)
	@OrderColumn
	public List<String> emails = new ArrayList<String>();
}
