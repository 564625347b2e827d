// Stand-in for the platform's persisted file of the file centre.
package com.galtefen.fc.file.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import javax.persistence.Entity;

@Entity
public class DBFileEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
}
