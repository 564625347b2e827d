package com.galtefen.vdoc.sdk.interfaces;

/**
 * The configuration as a module sees it.
 */
public interface IConfiguration {

	public String getStringProperty(String key);

	public String[] getStringArrayProperty(String key);

	/** a property set for the module's element (catalog, ...), or null */
	public String getStringUserProperty(String key);

	/** the property set for the module's element, else the platform's */
	public default String getProperty(String key) {
		String value = getStringUserProperty(key);
		return value != null ? value : getStringProperty(key);
	}
}
