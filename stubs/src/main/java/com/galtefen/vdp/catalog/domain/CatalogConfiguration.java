// Stand-in for the catalog configuration store: the properties set for a catalog, over the platform's configuration
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CatalogConfiguration implements IConfiguration {

	private static final Map<Long, Map<String, String>> PROPERTIES = new ConcurrentHashMap<Long, Map<String, String>>();

	private final Long catalogId;

	public CatalogConfiguration(Long catalogId) {
		this.catalogId = catalogId;
	}

	public String getStringProperty(String key) {
		return ConfigurationHelper.getString(key);
	}

	public String[] getStringArrayProperty(String key) {
		return ConfigurationHelper.getStringArray(key);
	}

	public String getStringUserProperty(String key) {
		return PROPERTIES.getOrDefault(catalogId, Map.of()).get(key);
	}

	public void setStringUserProperty(String key, String value) {
		PROPERTIES.computeIfAbsent(catalogId, id -> new ConcurrentHashMap<String, String>()).put(key, value);
	}
}
