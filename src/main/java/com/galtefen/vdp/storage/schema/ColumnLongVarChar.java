/*
 * A text column typed VARCHAR, with no length given.
 */
package com.galtefen.vdp.storage.schema;

public class ColumnLongVarChar extends ColumnSchema {

	public ColumnLongVarChar(String name) {
		super(name);
	}

	public String getSQLType() {
		return "VARCHAR";
	}
}
