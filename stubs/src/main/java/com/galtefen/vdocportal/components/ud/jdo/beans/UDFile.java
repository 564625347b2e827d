// Stand-in for the stored file of the content store: a JPA entity of unit VDocPersistence naming its file on disk
package com.galtefen.vdocportal.components.ud.jdo.beans;

import com.triactive.jdo.store.OID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "UD_FILE")
public class UDFile {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "UDFile")
	@SequenceGenerator(name = "UDFile", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
	Long id;

	String fileName;

	String diskName;

	long fileSize;

	String repository;

	public UDFile() {
	}

	public UDFile(String fileName, String diskName, long fileSize) {
		this.fileName = fileName;
		this.diskName = diskName;
		this.fileSize = fileSize;
	}

	public OID getId() {
		return new OID(id);
	}

	public String getFileName() {
		return fileName;
	}

	public String getDiskName() {
		return diskName;
	}

	public long getFileSize() {
		return fileSize;
	}

	/** @param repository the folder of the file, under the content store's base path */
	public void setUDrepository(String repository) {
		this.repository = repository;
	}

	public String getUDrepository() {
		return repository;
	}
}
