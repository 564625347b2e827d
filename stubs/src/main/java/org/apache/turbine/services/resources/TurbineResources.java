// Stand-in for the patched Turbine's TurbineResources: the Turbine settings, read from the platform's configuration
package org.apache.turbine.services.resources;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.util.Iterator;

public class TurbineResources {

	public static String getString(String key) {
		return ConfigurationHelper.getString(key);
	}

	public static String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	public static int getInt(String key, int defaultValue) {
		return ConfigurationHelper.getInt(key, defaultValue);
	}

	public static String[] getStringArray(String key) {
		return ConfigurationHelper.getStringArray(key);
	}

	/**
	 * @return the keys under the prefix, without the prefix and its dot
	 */
	public static Iterator getKeys(String prefix) {
		return ConfigurationHelper.getConfiguration().subset(prefix).getKeys();
	}
}
