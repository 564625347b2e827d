package com.galtefen.vdoc.sdk.interfaces;

/**
 * The configuration as a module sees it.
 */
public interface IConfiguration {

	public String getStringProperty(String key);

	public String getStringUserProperty(String key);
}
