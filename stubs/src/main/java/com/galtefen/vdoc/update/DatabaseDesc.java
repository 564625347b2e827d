// Stand-in for the platform's database description: the versions and packages read from the database parameters.
package com.galtefen.vdoc.update;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DatabaseDesc {

	private static final String VERSION = "11.0";

	private static final String SP = "SP1";

	private final Map<String, String> parameters;

	private final Map<String, String> packages = new LinkedHashMap<String, String>();

	public DatabaseDesc(Map<String, String> parameters) {
		this.parameters = parameters;
		String packaging = parameters.get("packaging");
		if (packaging != null && !packaging.isEmpty()) {
			for (String entry : packaging.split(",")) {
				packages.put(entry.substring(0, entry.indexOf(':')), entry.substring(entry.indexOf(':') + 1));
			}
		}
	}

	public String getDatabaseVersion() {
		return parameters.get("product_version");
	}

	public String getDatabaseSp() {
		return parameters.get("product_sp");
	}

	public String getProductVersion() {
		return getDatabaseVersion();
	}

	public String getProductSp() {
		return getDatabaseSp();
	}

	public String getHistoryVersion() {
		return parameters.get("history_version");
	}

	public String getHistorySp() {
		return parameters.get("history_sp");
	}

	public boolean isFreshDbInstall() {
		return getDatabaseVersion() == null;
	}

	public boolean isDbMigrationNeeded() {
		return !VERSION.equals(getDatabaseVersion()) || !SP.equals(getDatabaseSp());
	}

	public boolean isHistoryMigrationNeeded() {
		return !VERSION.equals(getHistoryVersion()) || !SP.equals(getHistorySp());
	}

	/**
	 * @return true when the database holds a later version than this one
	 */
	public boolean checkBackwardMigration() {
		return getDatabaseVersion() != null && Double.parseDouble(getDatabaseVersion()) > Double.parseDouble(VERSION);
	}

	public boolean isBeta() {
		return "true".equals(parameters.get("database_type"));
	}

	/**
	 * @return the installed packages: name, version
	 */
	public Map<String, String> getPackages() {
		return packages;
	}

	/**
	 * @return the packages as the parameter "packaging" keeps them: name:version,...
	 */
	public String getPackagingParameter() {
		return packages.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(","));
	}
}
