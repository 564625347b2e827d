/*
 * A text column typed VARCHAR(255), holding at most 255 characters.
 */
package com.galtefen.vdp.storage.schema;

public class ColumnVarChar extends ColumnSchema {

	public ColumnVarChar(String name) {
		super(name);
	}

	public String getSQLType() {
		return "VARCHAR(255)";
	}
}
