// Stand-in for the platform's file manager: the files kept through JPA
package com.galtefen.fc.file.managers;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class FileManagerBean implements FileManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	public DBFile getDBFile(Long id) {
		return (DBFile) BaseDomain.getDomainObject(em.find(DBFileEntity.class, id));
	}
}
