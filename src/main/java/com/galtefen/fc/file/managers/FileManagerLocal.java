/*
 * Local EJB view that loads a stored file by its id.
 */
package com.galtefen.fc.file.managers;

import com.galtefen.fc.file.domain.DBFile;

import javax.ejb.Local;

@Local
public interface FileManagerLocal {

	DBFile getDBFile(Long id);
}
