/*
 * Serves an SDK module's configuration reads from the platform-wide keys in ConfigurationHelper.
 * Of the constructor's arguments, only the module is kept.
 */
package com.galtefen.vdoc.core.configuration;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.modules.IModule;

/**
 * The platform's configuration for an SDK module.
 */
public class SDKConfiguration implements IConfiguration {

	private final IModule module;

	public SDKConfiguration(Object catalog, Object project, Object resourceDefinition, IModule module) {
		this.module = module;
	}

	public String getStringProperty(String key) {
		return ConfigurationHelper.getString(key);
	}

	/** the values of the key, separated by commas */
	public String[] getStringArrayProperty(String key) {
		return ConfigurationHelper.getStringArray(key);
	}

	/**
	 * User properties come from the same platform keys as getStringProperty, so no per-user value
	 * is looked up.
	 */
	public String getStringUserProperty(String key) {
		return ConfigurationHelper.getString(key);
	}
}
