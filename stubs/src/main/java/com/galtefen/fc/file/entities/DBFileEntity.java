// Stand-in for the platform's persisted file of the file centre.
package com.galtefen.fc.file.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;

@Entity
public class DBFileEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	String name;

	/** 1 workflow, 2 library, 0 other */
	int type;

	Date modifiedDate;

	@Lob
	byte[] content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
