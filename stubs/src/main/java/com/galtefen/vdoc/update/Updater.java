// Stand-in for the platform's database updater: runs the SQL of the packaging files to migrate; the tables themselves are made by the JPA units.
package com.galtefen.vdoc.update;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.w3c.dom.Element;

public class Updater {

	public void runMigration(Connection connection, List<MigrationElement> migrationElements, DatabaseDesc databaseDesc) throws SQLException {
		runHistoryMigration(connection, migrationElements);
	}

	/**
	 * Runs the &lt;database&gt;&lt;sql&gt; of each element to migrate.
	 */
	public void runHistoryMigration(Connection connection, List<MigrationElement> migrationElements) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (MigrationElement migrationElement : migrationElements) {
				if (migrationElement.isMigrationNeeded()) {
					for (Element sql : migrationElement.getStatements()) {
						statement.execute(sql.getTextContent());
					}
				}
			}
		}
	}

	/**
	 * The JPA unit made its columns national already.
	 */
	public void initializeNationalizedColumns(Connection connection, String unitName) {
	}

	/**
	 * The JPA unit made its indexes already.
	 */
	public void initializeEJBIndexes(Connection connection, String unitName) {
	}
}
