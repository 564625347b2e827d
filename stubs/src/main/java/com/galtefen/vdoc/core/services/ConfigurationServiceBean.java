// Stand-in for the platform's configuration service: the temporary folders (under vdoc.temp.dir).
package com.galtefen.vdoc.core.services;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ejb.Stateless;

@Stateless
public class ConfigurationServiceBean implements ConfigurationServiceLocal {

	public File createTempDir() throws IOException {
		Path root = Files.createDirectories(Path.of(ConfigurationHelper.getString("vdoc.temp.dir")));
		return Files.createTempDirectory(root, "vdoc").toFile();
	}
}
