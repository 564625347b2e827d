// Stand-in for the process engine's property: a named, typed field of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_property")
public class Property extends BaseProperty implements IProperty {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	/** the type names of the data files, by type code */
	public static final List<String> TYPES = List.of("string", "number", "date", "period", "user", "attachment", "collection", "table");

	/** the index of its name in TYPES */
	private int type;

	private boolean system;

	@ManyToOne
	private ResourceDefinition owner;

	/** the definition of the rows of a table property */
	@ManyToOne
	private ResourceDefinition tableDefinition;

	protected Property() {
	}

	public Property(ResourceDefinition owner, String name, String label, int type) {
		this.owner = owner;
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public boolean isSystem() {
		return system;
	}

	public ResourceDefinition getDefinition() {
		return tableDefinition;
	}

	public void setDefinition(ResourceDefinition tableDefinition) {
		this.tableDefinition = tableDefinition;
	}

	/** 2: users, 3: groups (the types "user" and "group"), 0 else */
	public int getElementType() {
		return TYPES.get(type).equals("user") ? 2 : TYPES.get(type).equals("group") ? 3 : 0;
	}

	public boolean isCollection() {
		return TYPES.get(type).equals("collection");
	}

	public IList getList() {
		return null;
	}

	public ResourceDefinition getParentContext() {
		return owner;
	}
}
