// Stand-in for the platform's configuration service: the temporary folders (under vdoc.temp.dir), the folders and version of the installation, and the packaging files read as migration elements.
package com.galtefen.vdoc.core.services;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.update.DatabaseDesc;
import com.galtefen.vdoc.update.MigrationElement;
import com.galtefen.vdp.utils.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.ejb.Stateless;

import org.apache.commons.configuration.Configuration;
import org.w3c.dom.Element;

@Stateless
public class ConfigurationServiceBean implements ConfigurationServiceLocal {

	public static final String CURRENT_PRODUCT_COMMERCIAL_VERSION = "2019.1";

	public static final String WEB_STORAGE_FOLDER = ConfigurationHelper.getString("vdoc.storage.web.folder");

	public static final String WEB_STORAGE_CUSTOM_FOLDER = ConfigurationHelper.getString("vdoc.storage.web.custom.folder");

	public static final String EAR_STORAGE_FOLDER = ConfigurationHelper.getString("vdoc.storage.ear.folder");

	public static final String EAR_CONF_FOLDER = ConfigurationHelper.getString("vdoc.storage.ear.conf.folder");

	public static final String TEMP_DIR = ConfigurationHelper.getString("vdoc.temp.dir");

	public File createTempDir() throws IOException {
		Path root = Files.createDirectories(Path.of(ConfigurationHelper.getString("vdoc.temp.dir")));
		return Files.createTempDirectory(root, "vdoc").toFile();
	}

	public boolean getBoolean(String key) {
		return ConfigurationHelper.getBoolean(key);
	}

	public Configuration getConfiguration() {
		return ConfigurationHelper.getConfiguration();
	}

	public static String getProductCommercialVersionDB() {
		return CURRENT_PRODUCT_COMMERCIAL_VERSION;
	}

	/**
	 * @return the product packaging files whose version is not the installed one: their database part
	 */
	public static List<MigrationElement> getDatabaseMigrationElements(DatabaseDesc databaseDesc) throws IOException {
		List<MigrationElement> elements = new ArrayList<MigrationElement>();
		for (MigrationElement element : getProductMigrationElements(databaseDesc)) {
			if (element.isMigrationNeeded()) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * @return the packaging files (&lt;WEB_STORAGE_FOLDER&gt;/packaging/*.xml) of the product
	 */
	public static List<MigrationElement> getProductMigrationElements(DatabaseDesc databaseDesc) throws IOException {
		return getMigrationElements(name -> databaseDesc.getPackages().get(name), false);
	}

	/**
	 * @return the packaging files of the history database (history="true"), with the history version
	 */
	public static List<MigrationElement> getHistoryMigrationElements(DatabaseDesc databaseDesc) throws IOException {
		return getMigrationElements(name -> databaseDesc.getHistoryVersion(), true);
	}

	private static List<MigrationElement> getMigrationElements(Function<String, String> installedVersion, boolean history) throws IOException {
		List<MigrationElement> elements = new ArrayList<MigrationElement>();
		File[] files = new File(WEB_STORAGE_FOLDER, "packaging").listFiles((dir, name) -> name.endsWith(".xml"));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				Element root = DomReader.stdReadFile(file.getAbsolutePath()).getDocumentElement();
				if (history == "true".equals(root.getAttribute("history"))) {
					elements.add(new MigrationElement(root, installedVersion.apply(root.getAttribute("name"))));
				}
			}
		}
		return elements;
	}

	/**
	 * @return the &lt;param name value&gt; of the extension
	 */
	public static Map<String, String> getExtensionParameters(Element extension) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (Element param : XMLUtil.selectChildNodes(extension, "param")) {
			parameters.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		return parameters;
	}
}
