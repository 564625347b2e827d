/*
 * Checks what the install service leaves once the server has started, and how it runs packaging
 * extensions. One test reads the vdoc_parameter table and the directory's structure types. The
 * others write a packaging file into the custom web storage folder, call installAndUpdate again,
 * and check counters, exceptions or the user definition's properties. CountingExtension and
 * FailingExtension are named by class in that file, and the file is deleted in finally after each
 * test.
 */
package com.galtefen.vdoc.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.services.ConfigurationServiceBean;
import com.galtefen.vdoc.core.services.InstallServiceLocal;
import com.galtefen.vdoc.directory.classes.StructuresManager;
import com.galtefen.vdoc.update.directory.CreateStructureExtendedAttributePropertyExtension;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.utils.ReportCollector;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The install service at the start: parameters, default data, the packaging's extensions.
 */
class InstallServiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
	}

	public static class CountingExtension implements IUpdateServiceExtension {
		/**
		 * Static and shared: the test resets it before installAndUpdate and reads it afterwards.
		 */
		static int runs;

		public void run(Properties properties, Map<String, String> parameters, ReportCollector report) {
			runs++;
		}
	}

	public static class FailingExtension implements IUpdateServiceExtension {
		public void run(Properties properties, Map<String, String> parameters, ReportCollector report) {
			// Always throws, so the critical attribute in the packaging file alone decides whether
			// installAndUpdate stops.
			throw new IllegalStateException("extension broken");
		}
	}

	@Test
	void startupWritesTheVersionAndRunsTheExtensions() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		// Every parameter row is read into a map keyed by name; try-with-resources closes the
		// result set and the connection.
		try (Connection connection = SQL.getConnection(); ResultSet rows = connection.createStatement().executeQuery("select name, val from vdoc_parameter")) {
			while (rows.next()) {
				parameters.put(rows.getString(1), rows.getString(2));
			}
		}
		assertEquals(ConfigurationServiceBean.CURRENT_PRODUCT_COMMERCIAL_VERSION, parameters.get("product_commercial_version"));
		assertEquals("11.0", parameters.get("product_version"));
		assertEquals("SP1", parameters.get("product_sp"));
		// Each packaging is listed as name:version, the entries separated by commas.
		assertEquals("fax:1.0,vdoc:11.0", parameters.get("packaging"));
		assertNotNull(VDocManagers.getDirectoryManager().getSysadmin());
		assertTrue(new StructuresManager().getChildrenRecursive(null).contains("sys_User"));
		// Every structure type's directory definition has sys_Phone labelled Phone, not only
		// sys_User.
		for (String type : new StructuresManager().getChildrenRecursive(null)) {
			ResourceDefinition definition = (ResourceDefinition) ProtocolURIHelper
					.getResource("uril://vdoc/resourceDefinition//sys_DirectoryProject/sys_Directory:4/" + type);
			assertEquals("Phone", definition.getProperty("sys_Phone").getLabel());
		}
	}

	@Test
	void criticalExtensionsStopTheStartOthersAreReported() throws Exception {
		File packaging = new File(ConfigurationServiceBean.WEB_STORAGE_CUSTOM_FOLDER, "packaging/custom.xml");
		packaging.getParentFile().mkdirs();
		String counting = "<extension name=\"" + CountingExtension.class.getName() + "\"";
		String failing = "<extension name=\"" + FailingExtension.class.getName() + "\"";
		try {
			// Three counting entries and one non-critical failure are listed; only one run is
			// counted, and the failure does not make installAndUpdate throw.
			Files.writeString(packaging.toPath(), "<packaging name=\"custom\"><startup>" + counting + "/>" + counting + " runOnce=\"true\"/>"
					+ failing + " critical=\"false\"/>" + counting + " modules=\"portal,absent\"/></startup></packaging>");
			CountingExtension.runs = 0;
			VDocManagers.get(InstallServiceLocal.class).installAndUpdate();
			assertEquals(1, CountingExtension.runs);

			Files.writeString(packaging.toPath(), "<packaging name=\"custom\"><startup>" + failing + " critical=\"true\"/></startup></packaging>");
			// With critical set, the failure stops installAndUpdate with an IllegalStateException
			// whose cause's message names the extension class.
			IllegalStateException stop = assertThrows(IllegalStateException.class, () -> VDocManagers.get(InstallServiceLocal.class).installAndUpdate());
			assertTrue(stop.getCause().getMessage().contains(FailingExtension.class.getName()), stop.getCause().getMessage());
		} finally {
			packaging.delete();
		}
	}

	@Test
	void aFailingTaskIsLoggedAndTheOthersRun() throws Exception {
		File packaging = new File(ConfigurationServiceBean.WEB_STORAGE_CUSTOM_FOLDER, "packaging/custom.xml");
		packaging.getParentFile().mkdirs();
		// Opening of an entry for the structure extended-attribute extension; each entry below
		// completes it with its own params and closing tag.
		String task = "<extension name=\"" + CreateStructureExtendedAttributePropertyExtension.class.getName() + "\"><param name=\"name\" value=\"";
		try {
			// The first entry asks for type colour and the second for label Mobile; afterwards
			// sys_Colour is absent while sys_Mobile exists, so the first entry's failure does not
			// keep the second from running.
			Files.writeString(packaging.toPath(), "<packaging name=\"custom\"><startup>" + task + "sys_Colour\"/><param name=\"type\" value=\"colour\"/></extension>"
					+ task + "sys_Mobile\"/><param name=\"label\" value=\"Mobile\"/></extension></startup></packaging>");
			VDocManagers.get(InstallServiceLocal.class).installAndUpdate();
		} finally {
			packaging.delete();
		}
		assertNull(users().getProperty("sys_Colour"));
		assertEquals("Mobile", users().getProperty("sys_Mobile").getLabel());
	}

	@Test
	void initTasksRunOnceTheDefinitionsAreLoaded() {
		// sys_Fax exists with label Fax once the server has started, without this test running any
		// extension.
		assertEquals("Fax", users().getProperty("sys_Fax").getLabel());
	}

	private static ResourceDefinition users() {
		// Loads the sys_User definition of the directory project by its uril URI.
		return (ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourceDefinition//sys_DirectoryProject/sys_Directory:4/sys_User");
	}
}
