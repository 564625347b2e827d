package com.galtefen.vdoc.core.helpers;

import java.util.Properties;

/**
 * The platform's configuration: the keys of vdoc.properties, loaded by the start.
 */
public class ConfigurationHelper {

	private static Properties properties = new Properties();

	public static void load(Properties configuration) {
		properties = configuration;
	}

	public static String getString(String key) {
		return properties.getProperty(key);
	}
}
