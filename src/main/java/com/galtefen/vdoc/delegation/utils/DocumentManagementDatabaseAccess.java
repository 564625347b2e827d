package com.galtefen.vdoc.delegation.utils;

import com.galtefen.vdp.utils.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the delegable elements of a document management database over JDBC.
 */
public class DocumentManagementDatabaseAccess {

	private static final Logger LOGGER = Logger.getLogger(DocumentManagementDatabaseAccess.class);

	/**
	 * @return the database, then each of its document types (table DOCUMENT_TYPE: ID, LABEL); none when the database cannot be read
	 */
	public static List<DelegableData> getDMDelegableData(DatabaseConnectionInfo database) {
		List<DelegableData> delegables = new ArrayList<DelegableData>();
		try (Connection connection = DriverManager.getConnection(database.getUrl(), database.getUser(), database.getPassword());
				Statement statement = connection.createStatement();
				ResultSet documentTypes = statement.executeQuery("select ID, LABEL from DOCUMENT_TYPE order by LABEL")) {
			delegables.add(new DelegableData("DM_DLG_ON_DATABASE", database.getName(), database.getLabel()));
			while (documentTypes.next()) {
				delegables.add(new DelegableData("DM_DLG_ON_DOCUMENT_TYPE", database.getName() + "/" + documentTypes.getString(1), documentTypes.getString(2)));
			}
		} catch (SQLException e) {
			LOGGER.error("Cannot read the document management database " + database.getName() + ": " + e.getMessage());
			delegables.clear();
		}
		return delegables;
	}
}
