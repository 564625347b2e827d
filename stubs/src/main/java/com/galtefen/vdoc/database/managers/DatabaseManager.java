// Stand-in for the platform's database manager: the parameters of the database (table vdoc_parameter of vdoc-ds).
package com.galtefen.vdoc.database.managers;

import com.galtefen.vdoc.update.DatabaseDesc;
import com.galtefen.vdp.storage.tool.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Singleton;

@Singleton
public class DatabaseManager {

	public DatabaseDesc getDatabaseDesc() {
		Map<String, String> parameters = new HashMap<String, String>();
		try (Connection connection = connect(); ResultSet rows = connection.createStatement().executeQuery("select name, val from vdoc_parameter")) {
			while (rows.next()) {
				parameters.put(rows.getString(1), rows.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new DatabaseDesc(parameters);
	}

	public void setParameterValue(String name, String value) {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("merge into vdoc_parameter key(name) values (?, ?)")) {
			statement.setString(1, name);
			statement.setString(2, value);
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Connection connect() throws SQLException {
		Connection connection = SQL.getConnection();
		connection.createStatement().execute("create table if not exists vdoc_parameter (name varchar(255) primary key, val varchar(4000))");
		return connection;
	}
}
