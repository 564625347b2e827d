package com.galtefen.vdoc.core.services;

import java.io.File;
import java.io.IOException;

import javax.ejb.Local;

@Local
public interface ConfigurationServiceLocal {

	/**
	 * @return a new empty directory under the temporary folder of the configuration
	 */
	File createTempDir() throws IOException;
}
