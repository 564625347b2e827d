// Stand-in for the process engine's list of a catalog (type 803: a storage list, over a table of stored resources; 802 external),
// with the fields its values depend on
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;

import java.util.ArrayList;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity(name = "CatalogList")
@Table(name = "vdp_list")
public class List implements IList {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private int type;

	@ManyToOne
	private Catalog catalog;

	@Embedded
	private StorageList storageList;

	/** the properties of an external list (802) whose values choose its values */
	@Transient
	private final java.util.List<Property> externalListBinds = new ArrayList<Property>();

	/** the names of the fields a storage list's values depend on */
	@Transient
	private final java.util.List<String> storageListBinds = new ArrayList<String>();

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

	public String getName() {
		return name;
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

	public Object getNativeObject() {
		return this;
	}

	/** no labels of values are kept: the value itself when useDefault, else none */
	public String getValueLabel(String value, String language, boolean useDefault) {
		return useDefault ? value : null;
	}

	public java.util.List<Property> getExternalListBinds() {
		return externalListBinds;
	}

	public java.util.List<String> getStorageListBinds() {
		return storageListBinds;
	}
}
