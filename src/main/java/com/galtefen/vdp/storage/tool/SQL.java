package com.galtefen.vdp.storage.tool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * JDBC access to the platform's datasources, opened by the start.
 */
public class SQL {

	private static final Map<String, DataSource> DATASOURCES = new HashMap<>();

	public static void register(String datasourceName, DataSource dataSource) {
		DATASOURCES.put(datasourceName, dataSource);
	}

	/**
	 * @return a connection to vdoc-ds
	 */
	public static Connection getConnection() throws SQLException {
		return getConnection("vdoc-ds");
	}

	/**
	 * @return the name of the JDBC driver of vdoc-ds
	 */
	public static String getDriver() throws SQLException {
		try (Connection connection = getConnection()) {
			return connection.getMetaData().getDriverName();
		}
	}

	public static Connection getConnection(String datasourceName) throws SQLException {
		DataSource dataSource = DATASOURCES.get(datasourceName);
		if (dataSource == null) {
			throw new SQLException("Unknown datasource " + datasourceName);
		}
		return dataSource.getConnection();
	}
}
