package com.galtefen.vdp.storage.schema;

/**
 * A column of a table to create: its name and SQL type.
 */
public abstract class ColumnSchema {

	private final String name;

	protected ColumnSchema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String getSQLType();
}
