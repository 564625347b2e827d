// Stand-in for the platform's persisted localization (geographical tree).
package com.galtefen.vdoc.directory.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class LocalizationEntity extends DirectoryObjectEntity {

	private static final long serialVersionUID = 1L;

	public String name;

	public String securityPath;

	public String customType;

	@ManyToOne
	public LocalizationEntity parent;
}
