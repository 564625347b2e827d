// Stand-in for the platform's legacy JDO users: one row of the vdoc-jdo datasource per directory user.
package com.galtefen.vdoc.portal.compatibility;

import com.galtefen.vdp.storage.tool.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JdoUserCompatibilityService {

	/**
	 * @return the legacy id of the JDO user created for the directory user
	 */
	public long createJdoUser(long userId) throws SQLException {
		try (Connection connection = SQL.getConnection("vdoc-jdo")) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE IF NOT EXISTS JDO_USER (JDO_ID BIGINT AUTO_INCREMENT PRIMARY KEY, USER_ID BIGINT NOT NULL)");
			}
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO JDO_USER (USER_ID) VALUES (?)",
					Statement.RETURN_GENERATED_KEYS)) {
				insert.setLong(1, userId);
				insert.executeUpdate();
				try (ResultSet keys = insert.getGeneratedKeys()) {
					keys.next();
					return keys.getLong(1);
				}
			}
		}
	}
}
