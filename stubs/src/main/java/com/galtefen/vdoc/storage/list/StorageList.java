// Stand-in for the platform's storage list settings: the table of the list and the property it displays, as protocol URIs.
package com.galtefen.vdoc.storage.list;

import javax.persistence.Embeddable;

@Embeddable
public class StorageList {

	private String leftTable;

	private String propDisplayUri;

	public String getLeftTable() {
		return leftTable;
	}

	public void setLeftTable(String leftTable) {
		this.leftTable = leftTable;
	}

	public String getPropDisplayUri() {
		return propDisplayUri;
	}

	public void setPropDisplayUri(String propDisplayUri) {
		this.propDisplayUri = propDisplayUri;
	}
}
