// Stand-in for the webdrive JDO store's file: description, language, values, categories, content, check-out lock, snapshots
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.Lock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
public class JDODocumentNode extends JDONode implements DocumentNode {

	String description;

	String language;

	int downloads;

	@Embedded
	JDOContentNode contentNode;

	@Embedded
	JDOLock lock;

	@ManyToOne
	JDODocumentDefinition definition;

	@ElementCollection
	@CollectionTable(name = "WDR_NODE_VALUE")
	Map<String, String> propertyValues = new HashMap<>();

	@ManyToMany
	@JoinTable(name = "WDR_NODE_CATEGORY")
	List<JDOCategoryNode> categories = new ArrayList<>();

	@ElementCollection
	@CollectionTable(name = "WDR_NODE_SNAPSHOT")
	List<JDOContentNode> snapshots = new ArrayList<>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void download() {
		downloads++;
	}

	public ContentNode getContentNode() {
		return contentNode;
	}

	public void setContentNode(ContentNode contentNode) {
		this.contentNode = (JDOContentNode) contentNode;
	}

	public Lock getLock() {
		return lock;
	}

	public void setLock(Lock lock) {
		this.lock = (JDOLock) lock;
	}

	public void removeLock() {
		lock = null;
	}

	public JDODocumentDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(JDODocumentDefinition definition) {
		this.definition = definition;
	}

	public Map<String, String> getValues() {
		return propertyValues;
	}

	public List<JDOCategoryNode> getCategories() {
		return categories;
	}

	public List<JDOContentNode> getSnapshots() {
		return snapshots;
	}
}
