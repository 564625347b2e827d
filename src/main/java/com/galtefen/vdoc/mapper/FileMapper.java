/*
 * Builds a REST file reference from a stored file, copying only its name and size; a null file
 * throws NullPointerException.
 */
package com.galtefen.vdoc.mapper;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.dto.file.FileRefDTO;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class FileMapper {

	public FileRefDTO dbFileToFileRefDTO(DBFile dbFile) {
		FileRefDTO fileRef = new FileRefDTO();
		fileRef.setName(dbFile.getName());
		fileRef.setSize(dbFile.getSize());
		return fileRef;
	}
}
