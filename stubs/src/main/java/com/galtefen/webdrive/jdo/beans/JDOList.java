// Stand-in for the webdrive JDO store's list of options of a library
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WDR_LIST")
public class JDOList implements List {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JDOList")
	@SequenceGenerator(name = "JDOList", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
	Long id;

	String name;

	@ManyToOne
	JDODataStore dataStore;

	public String getName() {
		return name;
	}
}
