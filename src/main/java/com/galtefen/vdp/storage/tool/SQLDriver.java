/*
 * Builds H2 DDL text by joining names and types. createTable writes each column with its SQL type,
 * adding NOT NULL to the primary key columns, then a PRIMARY KEY clause. createIndexSimple lists
 * the index columns in the order given.
 */
package com.galtefen.vdp.storage.tool;

import com.galtefen.vdp.storage.schema.ColumnSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL of the H2 database: table and index creation.
 */
public class SQLDriver {

	public static final int DATABASE_H2 = 6;

	public int getDatabaseType() {
		return DATABASE_H2;
	}

	public String createTable(String tableName, List<ColumnSchema> columns, List<String> primaryKeys, int tableType) {
		List<String> definitions = new ArrayList<>();
		for (ColumnSchema column : columns) {
			// For example, a ColumnKey named id whose name is in primaryKeys gives "id BIGINT NOT
			// NULL".
			definitions.add(column.getName() + " " + column.getSQLType() + (primaryKeys.contains(column.getName()) ? " NOT NULL" : ""));
		}
		// The clause is always appended, so primaryKeys needs at least one name for the SQL to be
		// valid.
		definitions.add("PRIMARY KEY (" + String.join(", ", primaryKeys) + ")");
		return "CREATE TABLE " + tableName + " (" + String.join(", ", definitions) + ")";
	}

	public String createIndexSimple(String tableName, String indexName, List<String> columns) {
		return "CREATE INDEX " + indexName + " ON " + tableName + " (" + String.join(", ", columns) + ")";
	}
}
