package com.galtefen.commons.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCHelper {

	/**
	 * @return true when the table exists, its name in any case
	 */
	public static boolean isTableExists(Connection connection, String tableName) throws SQLException {
		try (ResultSet tables = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" })) {
			while (tables.next()) {
				if (tables.getString("TABLE_NAME").equalsIgnoreCase(tableName)) {
					return true;
				}
			}
		}
		return false;
	}
}
