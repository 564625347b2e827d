// Stand-in for the process engine's property: a named, typed field of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IProperty;

import java.util.Map;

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

	/** the platform's type codes, by type name of the data files */
	public static final Map<String, Integer> TYPES = Map.of("string", 0, "number", 16, "date", 4, "period", 6, "user", 8, "attachment", 9,
			"collection", 10, "table", 11);

	/** the domain classes the values of a type refer to */
	private static final Map<Integer, String> FOREIGN_CLASSES = Map.of(8, "com.galtefen.vdoc.directory.domain.User", 9, "com.galtefen.fc.file.domain.DBFile");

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
		return FOREIGN_CLASSES.get(type);
	}

	public Class<?> getForeignDomainClass() {
		try {
			return Class.forName(getForeignClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
