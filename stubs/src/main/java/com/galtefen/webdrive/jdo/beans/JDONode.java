// Stand-in for the webdrive JDO store's node: a JPA entity of unit VDocPersistence (one table for folders, files and categories)
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.webdrive.om.DataStore;
import com.galtefen.webdrive.om.Node;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WDR_NODE")
@Inheritance
// one id sequence (JDO_OID) for all the objects of the store, as JDO's OIDs; apart from the legacy users' ids
@SequenceGenerator(name = "JDONode", sequenceName = "JDO_OID", initialValue = 1000000, allocationSize = 1)
public abstract class JDONode implements Node {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JDONode")
	Long id;

	String name;

	boolean deleted;

	@ManyToOne
	JDONode parent;

	@ManyToOne
	JDODataStore dataStore;

	@OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
	List<JDONode> nodes = new ArrayList<>();

	Long createdBy;

	Long modifiedBy;

	Date created = new Date();

	Date modified = new Date();

	public Object getId() {
		return id == null ? null : new OID(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Node getParent() {
		return parent;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public User getCreatedBy() {
		return createdBy == null ? null : new User(createdBy);
	}

	public void setCreatedBy(User user) {
		createdBy = user == null ? null : user.getJdoId();
	}

	public User getModifiedBy() {
		return modifiedBy == null ? null : new User(modifiedBy);
	}

	public void setModifiedBy(User user) {
		modifiedBy = user == null ? null : user.getJdoId();
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public Node getNodeInformation() {
		return this;
	}

	public void removeNode(Node node) {
		nodes.remove(node);
		((JDONode) node).parent = null;
	}

	/** makes the node a child of this one, in the same library (saved with it) */
	public void addNode(Node node) {
		JDONode child = (JDONode) node;
		if (child.parent != null) {
			child.parent.nodes.remove(child);
		}
		child.parent = this;
		child.dataStore = dataStore;
		nodes.add(child);
	}

	public List<JDONode> getNodes() {
		return nodes;
	}
}
