// Stand-in for the platform's persisted permission: a subject's right on a type of object.
package com.galtefen.vdoc.security.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import javax.persistence.Entity;

@Entity
public class PermissionEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String subjectUri;

	public String type;

	public int flag;
}
