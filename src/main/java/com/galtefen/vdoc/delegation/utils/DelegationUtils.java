/*
 * Builds one connection description for each name listed in the configuration property, in the
 * listed order.
 */
package com.galtefen.vdoc.delegation.utils;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;

import java.util.ArrayList;
import java.util.List;

public class DelegationUtils {

	/**
	 * The document management databases of the configuration: delegation.dm.databases lists their names (comma separated), each
	 * with delegation.dm.&lt;name&gt;.url, .user, .password and .label.
	 */
	public static List<DatabaseConnectionInfo> getAllDMDatabaseConnexionInfo(IConfiguration configuration) {
		List<DatabaseConnectionInfo> databases = new ArrayList<DatabaseConnectionInfo>();
		String names = configuration.getProperty("delegation.dm.databases");
		// Without the list property the result is an empty list, not null.
		if (names == null) {
			return databases;
		}
		for (String name : names.split(",")) {
			name = name.trim();
			// Trimming and skipping empty names tolerates input such as "a, ,b". A missing label
			// falls back to the name, while a missing url, user or password stays null.
			if (!name.isEmpty()) {
				String prefix = "delegation.dm." + name + ".";
				String label = configuration.getProperty(prefix + "label");
				databases.add(new DatabaseConnectionInfo(name, label != null ? label : name, configuration.getProperty(prefix + "url"),
						configuration.getProperty(prefix + "user"), configuration.getProperty(prefix + "password")));
			}
		}
		return databases;
	}
}
