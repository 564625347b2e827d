// Stand-in for the process engine's property: a named, typed field of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_property")
public class Property implements IProperty {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	/** the type names of the data files, by type code */
	public static final List<String> TYPES = List.of("string", "number", "date", "period", "user", "attachment", "collection", "table", "double", "bigdecimal");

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

	/**
	 * @return true for the properties holding objects (users, attachments)
	 */
	public boolean isObjectProperty() {
		return getForeignDomainClass() != null;
	}

	public Class<? extends BaseDomain> getForeignDomainClass() {
		return "user".equals(TYPES.get(type)) ? User.class : "attachment".equals(TYPES.get(type)) ? DBFile.class : null;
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
}
