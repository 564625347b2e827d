// Stand-in for the platform's file of the file centre.
package com.galtefen.fc.file.domain;

import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;

public class DBFile extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public DBFile(DBFileEntity entity) {
		super(entity);
	}
}
