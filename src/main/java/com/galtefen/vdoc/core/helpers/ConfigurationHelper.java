/*
 * Serves the platform settings from one static Properties object, which load replaces as a whole.
 * The typed getters parse the trimmed text and fall back to the default when a key is missing or
 * blank. getConfiguration wraps the same object for commons-configuration reads, such as
 * comma-separated arrays and prefixed subsets.
 */
package com.galtefen.vdoc.core.helpers;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;

/**
 * The platform's configuration: the keys of vdoc.properties, loaded by the start.
 */
public class ConfigurationHelper {

	private static Properties properties = new Properties();

	/**
	 * Replaces rather than merges, and reads before the first load see an empty set.
	 */
	public static void load(Properties configuration) {
		properties = configuration;
	}

	public static String getString(String key) {
		return properties.getProperty(key);
	}

	public static int getInt(String key, int defaultValue) {
		String value = getString(key);
		// ' 12 ' gives 12, but a non-numeric value such as 'x' throws NumberFormatException
		// instead of returning the default.
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public static long getLong(String key, long defaultValue) {
		String value = getString(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Long.parseLong(value.trim());
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// Boolean.parseBoolean gives false for any text other than true, ignoring case.
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static String[] getStringArray(String key) {
		return getConfiguration().getStringArray(key);
	}

	/**
	 * @return the configuration, over the same keys
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Configuration getConfiguration() {
		// A new wrapper is built on each call, so a later load is seen by the next call.
		return new MapConfiguration((Map) properties);
	}

	/**
	 * @return the keys under the prefix, without it
	 */
	public static Configuration getConfiguration(String prefix) {
		// subset keeps the keys that begin with the prefix and a dot, e.g. prefix 'mail' turns
		// 'mail.host' into 'host'.
		return getConfiguration().subset(prefix);
	}
}
