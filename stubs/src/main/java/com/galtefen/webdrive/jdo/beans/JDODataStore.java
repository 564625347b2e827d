// Stand-in for the webdrive JDO store's library (data store): owner organization, settings, root folder, nodes, definitions
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.directory.jdo.beans.Organization;
import com.galtefen.webdrive.om.CategoryNode;
import com.galtefen.webdrive.om.DataStore;
import com.galtefen.webdrive.om.DocumentDefinition;
import com.galtefen.webdrive.om.FolderNode;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WDR_DATASTORE")
public class JDODataStore implements DataStore {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JDODataStore")
	@SequenceGenerator(name = "JDODataStore", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
	Long id;

	String name;

	Long owner;

	long storageLimit;

	long maximumFileSize;

	String extensions;

	@OneToOne(cascade = CascadeType.ALL)
	JDOFolderNode rootFolder;

	@OneToMany(mappedBy = "dataStore", cascade = CascadeType.ALL)
	List<JDONode> nodes = new ArrayList<>();

	@OneToMany(mappedBy = "dataStore", cascade = CascadeType.ALL)
	List<JDODocumentDefinition> documentDefinitions = new ArrayList<>();

	public Object getId() {
		return id == null ? null : new OID(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(Organization organization) {
		owner = organization.getJdoId();
	}

	/** the settings of the library (kept on it) */
	public JDODataStore getConfiguration() {
		return this;
	}

	public void setStorageLimit(long storageLimit) {
		this.storageLimit = storageLimit;
	}

	public void setMaximumFileSize(long maximumFileSize) {
		this.maximumFileSize = maximumFileSize;
	}

	/** @return the forbidden extensions of the files, separated by ";" */
	public String getExtensions() {
		return extensions;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}

	public FolderNode getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(JDOFolderNode rootFolder) {
		this.rootFolder = rootFolder;
		rootFolder.dataStore = this;
		nodes.add(rootFolder);
	}

	public List<JDONode> getNodes() {
		return nodes;
	}

	public void addCategory(CategoryNode category) {
		((JDOCategoryNode) category).dataStore = this;
		nodes.add((JDOCategoryNode) category);
	}

	public void addDocumentDefinition(DocumentDefinition documentDefinition) {
		((JDODocumentDefinition) documentDefinition).dataStore = this;
		documentDefinitions.add((JDODocumentDefinition) documentDefinition);
	}

	public Iterator getDocumentDefinitions() {
		return documentDefinitions.iterator();
	}

	public DocumentDefinition getDocumentDefinition(String name) {
		return documentDefinitions.stream().filter(definition -> definition.getName().equals(name)).findFirst().orElse(null);
	}
}
