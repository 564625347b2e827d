// Stand-in for the process engine's property: a named, typed field of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "vdp_property")
public class Property extends BaseProperty implements IProperty {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	/**
	 * the platform's type codes (as 013, 020, 028 and 039 read them; a number is a big decimal), by type name of the data files; users,
	 * attachments and tables are told by their foreign class, so the negative codes are this stand-in's own
	 */
	public static final Map<String, Integer> TYPES = Map.ofEntries(Map.entry("number", 16), Map.entry("string", 3), Map.entry("date", 4), Map.entry("period", 6), Map.entry("double", 13),
			Map.entry("bigdecimal", 16), Map.entry("boolean", 12), Map.entry("collection", 100), Map.entry("user", -1), Map.entry("group", -2), Map.entry("attachment", -3), Map.entry("table", -4));

	/** the platform's type code */
	private int type;

	private boolean system;

	@ManyToOne
	private ResourceDefinition owner;

	/** the definition of the rows of a table property */
	@ManyToOne
	private ResourceDefinition tableDefinition;

	/** the list of values it is chosen from */
	@Transient
	private com.galtefen.vdp.lists.domain.List list;

	/** its option keys, comma separated */
	private String options;

	protected Property() {
	}

	/** a property known by its name only (an extension's view of a field) */
	public Property(String name) {
		this.name = name;
	}

	public Property(ResourceDefinition owner, String name, String label, int type) {
		this.owner = owner;
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public com.galtefen.vdp.lists.domain.List getList() {
		return list;
	}

	/** the keys of the values it is chosen among, in order (none: free input) */
	public List<String> getOptions() {
		return options == null || options.isEmpty() ? List.of() : List.of(options.split(","));
	}

	public void setOptions(String options) {
		this.options = options;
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

	/**
	 * @return true for the properties holding objects (users, attachments)
	 */
	public boolean isObjectProperty() {
		return getForeignDomainClass() != null;
	}

	public Class<? extends BaseDomain> getForeignDomainClass() {
		return type == TYPES.get("user") ? User.class : type == TYPES.get("attachment") ? DBFile.class : null;
	}

	public boolean isSystem() {
		return system;
	}

	/**
	 * @return the resource definition it belongs to
	 */
	public ResourceDefinition getOwner() {
		return owner;
	}

	public Catalog getCatalog() {
		return owner.getCatalog();
	}

	public ResourceDefinition getDefinition() {
		return tableDefinition;
	}

	public void setDefinition(ResourceDefinition tableDefinition) {
		this.tableDefinition = tableDefinition;
	}

	/** 2: users, 3: groups (the types "user" and "group"), 0 else */
	public int getElementType() {
		return type == TYPES.get("user") ? 2 : type == TYPES.get("group") ? 3 : 0;
	}

	public boolean isCollection() {
		return type == TYPES.get("collection");
	}

	public ResourceDefinition getParentContext() {
		return owner;
	}

	public boolean isForeignKey() {
		return getForeignClassName() != null || getForeignResourceDefinition() != null;
	}

	/**
	 * @return the storage definition of the resources a value refers to; none of the loaded definitions refers to one
	 */
	public ResourceDefinition getForeignResourceDefinition() {
		return null;
	}

	public String getForeignClassName() {
		return getForeignDomainClass() == null ? null : getForeignDomainClass().getName();
	}
}
