/*
 * A key column, always typed BIGINT in the table's SQL.
 */
package com.galtefen.vdp.storage.schema;

public class ColumnKey extends ColumnSchema {

	public ColumnKey(String name) {
		super(name);
	}

	public String getSQLType() {
		return "BIGINT";
	}
}
