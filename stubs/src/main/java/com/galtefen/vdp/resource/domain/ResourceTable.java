// Stand-in for the platform's link of an object to the row of its resource.
package com.galtefen.vdp.resource.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ResourceTable implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "resourceId")
	private Long id;

	@Column(name = "resourceTableName")
	private String tableName;

	protected ResourceTable() {
	}

	public ResourceTable(Long id, String tableName) {
		this.id = id;
		this.tableName = tableName;
	}

	public Long getId() {
		return id;
	}

	public String getTableName() {
		return tableName;
	}
}
