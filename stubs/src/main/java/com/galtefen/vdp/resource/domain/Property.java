// Stand-in for the process engine's property: a named, typed field of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IProperty;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "vdp_property")
public class Property implements IProperty {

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

	public boolean isSystem() {
		return system;
	}

	public ResourceDefinition getDefinition() {
		return tableDefinition;
	}
}
