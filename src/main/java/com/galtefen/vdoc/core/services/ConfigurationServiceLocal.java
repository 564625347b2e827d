package com.galtefen.vdoc.core.services;

import java.io.File;
import java.io.IOException;

import javax.ejb.Local;

import org.apache.commons.configuration.Configuration;

@Local
public interface ConfigurationServiceLocal {

	/**
	 * @return a new empty directory under the temporary folder of the configuration
	 */
	File createTempDir() throws IOException;

	boolean getBoolean(String key);

	Configuration getConfiguration();
}
