/*
 * Keeps the datasources registered by name and opens JDBC connections to them; the no-argument
 * getConnection reuses the active transaction's connection. The statement builders turn StorageMap
 * column maps or an SQLQuery into prepared statements whose ? placeholders are bound in the map's
 * insertion order, and the caller executes and closes them. getDriver accepts only an H2 database,
 * and the close helpers ignore null and SQLException.
 */
package com.galtefen.vdp.storage.tool;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdp.storage.map.StorageMap;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.hibernate.Session;

/**
 * JDBC access to the platform's datasources, opened by the start.
 */
public class SQL {

	/**
	 * Filled by register; a second register under the same name replaces the first datasource.
	 */
	private static final Map<String, DataSource> DATASOURCES = new HashMap<>();

	public static void register(String datasourceName, DataSource dataSource) {
		DATASOURCES.put(datasourceName, dataSource);
	}

	/**
	 * @return a connection to vdoc-ds: inside a transaction, the transaction's own (flushed first, closing it does
	 *         not close it), as a datasource of the application server would enlist it
	 */
	public static Connection getConnection() throws SQLException {
		if (!TransactionHelper.isTransactionActive()) {
			return getConnection("vdoc-ds");
		}
		EntityManager em = TransactionHelper.getEntityManager();
		// Flushing writes the pending entity changes, so statements on this JDBC connection see
		// them.
		em.flush();
		Connection connection = em.unwrap(Session.class).doReturningWork(c -> c);
		// The proxy turns close into a no-op, so a caller's try-with-resources leaves the
		// transaction's connection open; every other call goes to the real connection.
		return (Connection) Proxy.newProxyInstance(SQL.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> "close".equals(method.getName()) ? null : method.invoke(connection, args));
	}

	/**
	 * @return the dialect of the database of vdoc-ds, once a connection to it opened
	 */
	public static SQLDriver getDriver() throws SQLException {
		try (Connection connection = getConnection("vdoc-ds")) {
			String product = connection.getMetaData().getDatabaseProductName();
			// The product name must equal H2 exactly, and the try block closes the connection
			// either way.
			if (!"H2".equals(product)) {
				throw new SQLException("Unsupported database " + product);
			}
			return new SQLDriver();
		}
	}

	public static int getDatabaseType() {
		try {
			return getDriver().getDatabaseType();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static SQLQuery createQuery() {
		return new SQLQuery();
	}

	public static SQLQuery createQuery(String tables, String columns) {
		return new SQLQuery(tables, columns);
	}

	public static PreparedStatement select(Connection connection, SQLQuery query) throws SQLException {
		return prepare(connection, query.toSQL(), query.getParameters());
	}

	public static PreparedStatement insert(Connection connection, String tableName, StorageMap values) throws SQLException {
		// For values {id=5, name=a} on table t this gives INSERT INTO t (id, name) VALUES (?, ?),
		// bound to 5 and a.
		String sql = "INSERT INTO " + tableName + " (" + String.join(", ", values.keySet()) + ") VALUES ("
				+ String.join(", ", values.keySet().stream().map(column -> "?").toArray(String[]::new)) + ")";
		return prepare(connection, sql, new ArrayList<>(values.values()));
	}

	public static PreparedStatement update(Connection connection, String tableName, StorageMap values, StorageMap keys) throws SQLException {
		List<Object> parameters = new ArrayList<>(values.values());
		// The key values follow the SET values to match the placeholder order: values {name=b} and
		// keys {id=5} give UPDATE t SET name = ? WHERE id = ?, bound to b and 5.
		parameters.addAll(keys.values());
		return prepare(connection, "UPDATE " + tableName + " SET " + values.assignments(", ") + " WHERE " + keys.assignments(" AND "), parameters);
	}

	public static PreparedStatement delete(Connection connection, String tableName, StorageMap keys) throws SQLException {
		return prepare(connection, "DELETE FROM " + tableName + " WHERE " + keys.assignments(" AND "), new ArrayList<>(keys.values()));
	}

	/**
	 * Runs an update (a DDL one too) on a connection of its own.
	 */
	public static void executeQueryInNewConnection(String sql, Object[] parameters) throws SQLException {
		// A null array binds nothing; the connection comes straight from the datasource, never
		// from the transaction, and is closed with the statement.
		try (Connection connection = getConnection("vdoc-ds"); PreparedStatement ps = prepare(connection, sql, Arrays.asList(parameters == null ? new Object[0] : parameters))) {
			ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> parameters) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.size(); i++) {
			// JDBC numbers parameters from 1, hence i + 1.
			ps.setObject(i + 1, parameters.get(i));
		}
		return ps;
	}

	public static void closeConnection(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			// already closed
		}
	}

	public static void closeStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			// already closed
		}
	}

	public static void closeResultSet(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			// already closed
		}
	}

	public static Connection getConnection(String datasourceName) throws SQLException {
		DataSource dataSource = DATASOURCES.get(datasourceName);
		// An unregistered name fails with an SQLException naming it rather than returning null.
		if (dataSource == null) {
			throw new SQLException("Unknown datasource " + datasourceName);
		}
		return dataSource.getConnection();
	}
}
