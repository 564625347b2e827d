package com.galtefen.vdoc.core.services;

import javax.ejb.Local;

import org.apache.commons.configuration.Configuration;

@Local
public interface ConfigurationServiceLocal {

	boolean getBoolean(String key);

	Configuration getConfiguration();
}
