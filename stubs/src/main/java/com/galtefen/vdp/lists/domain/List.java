// Stand-in for the process engine's list of a catalog (type 803: a storage list, over a table of stored resources).
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity(name = "CatalogList")
@Table(name = "vdp_list")
public class List {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private int type;

	@ManyToOne
	private Catalog catalog;

	@Embedded
	private StorageList storageList;

	protected List() {
	}

	public List(Catalog catalog, String name, int type) {
		this.catalog = catalog;
		this.name = name;
		this.type = type;
	}

	public Long getKey() {
		return id;
	}

	public int getType() {
		return type;
	}

	public StorageList getStorageList() {
		return storageList;
	}

	public void setStorageList(StorageList storageList) {
		this.storageList = storageList;
	}

	public void saveNoEvents() {
		VDPManagers.getCatalogManager().saveList(this);
	}

	/** no labels of values are kept: the value itself when useDefault, else none */
	public String getValueLabel(String value, String language, boolean useDefault) {
		return useDefault ? value : null;
	}
}
