// Stand-in for the process engine's list of values: its type (802 external, 803 storage) and the fields its values depend on
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdp.resource.domain.Property;

import java.util.ArrayList;

public class List {

	private final int type;

	private final java.util.List<Property> externalListBinds = new ArrayList<Property>();

	private final java.util.List<String> storageListBinds = new ArrayList<String>();

	public List(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public java.util.List<Property> getExternalListBinds() {
		return externalListBinds;
	}

	public java.util.List<String> getStorageListBinds() {
		return storageListBinds;
	}
}
