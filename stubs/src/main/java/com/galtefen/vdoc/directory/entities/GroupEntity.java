// Stand-in for the platform's persisted group.
package com.galtefen.vdoc.directory.entities;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
public class GroupEntity extends DirectoryObjectEntity {

	private static final long serialVersionUID = 1L;

	public String name;

	@ManyToOne
	public OrganizationEntity organization;

	@ManyToMany(fetch = FetchType.EAGER)
	public Set<GroupEntity> parents = new HashSet<GroupEntity>();

	@ManyToMany(fetch = FetchType.EAGER)
	public Set<ProfileEntity> profiles = new HashSet<ProfileEntity>();
}
