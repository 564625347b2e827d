/*
 * An integer column: BIGINT when built with java.sql.Types.BIGINT, INTEGER for any other type
 * code.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

public class ColumnInteger extends ColumnSchema {

	private final int sqlType;

	public ColumnInteger(String name, int sqlType) {
		super(name);
		this.sqlType = sqlType;
	}

	public String getSQLType() {
		return sqlType == Types.BIGINT ? "BIGINT" : "INTEGER";
	}
}
