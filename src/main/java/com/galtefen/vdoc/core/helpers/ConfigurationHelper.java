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

	public static int getInt(String key, int defaultValue) {
		String value = getString(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
