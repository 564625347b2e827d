// Stand-in for the webdrive JDO store's document definition of a library
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.DocumentDefinition;
import com.triactive.jdo.store.OID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WDR_DEFINITION")
public class JDODocumentDefinition implements DocumentDefinition {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JDODocumentDefinition")
	@SequenceGenerator(name = "JDODocumentDefinition", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
	Long id;

	String name;

	String displayName;

	@ManyToOne
	JDODataStore dataStore;

	public Object getId() {
		return id == null ? null : new OID(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
