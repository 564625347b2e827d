/*
 * Runs the spreadsheet directory import and the LDAP synchronisation end to end against the
 * running test server. For an import, Apache POI builds an .xls workbook in memory. The workbook
 * is written to a temporary file under the server's data directory, and a JavaScript snippet
 * posted to the script controller as sysadmin imports that path. The snippet stores the import
 * report in the JVM system property "directoryReport", which the helper reads back. The LDAP tests
 * instead write an XML synchronisation descriptor and run it the same way against an in-memory
 * UnboundID server, started once for the class. The LDAP entries and the imported directory
 * objects are shared by all tests and are never reset between them.
 */
package com.galtefen.vdoc.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.PortalTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Excel directory import (020) and the LDAP synchronisation (025, 026), each run from a sysadmin script.
 */
public class DirectoryImportTest {

	/**
	 * Controller URL that runs the posted script; script() sends it the snippet with sysadmin's
	 * credentials.
	 */
	static final String SCRIPT = "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ScriptController";

	/**
	 * Root DN of the in-memory server; every entry added below must sit under it.
	 */
	static final String BASE = "dc=example,dc=com";

	/**
	 * Shared by all tests: created and started in start(), shut down in stop(), modified by the
	 * tests themselves.
	 */
	static InMemoryDirectoryServer ldap;

	@BeforeAll
	static void start() throws Exception {
		// The test server comes first, because the configuration updated at the end of this method
		// is the server's.
		TestServer.get();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system pick a free port, read back later through getListenPort(); null
		// means no StartTLS on this listener.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();
		// Parents are added before children (base, then the ou, then the persons), since LDAP
		// refuses an entry whose parent does not exist.
		ldap.add("dn: " + BASE, "objectClass: domain", "dc: example");
		ldap.add("dn: ou=LdapSales," + BASE, "objectClass: organizationalUnit", "ou: LdapSales");
		// lboss has no manager, lann's manager attribute holds lboss's DN (mapped as a Reference
		// by the descriptor), and lgone exists to be deleted in ldapSynchronization.
		addPerson("lboss", "Lea", "Boss", null);
		addPerson("lann", "Ann", "Lane", "uid=lboss,ou=LdapSales," + BASE);
		addPerson("lgone", "Gil", "Gone", null);
		// The descriptor carries no server address, so the synchronisation finds the listener
		// through this ldap.url setting.
		ConfigurationHelper.getConfiguration().setProperty("ldap.url", "ldap://127.0.0.1:" + ldap.getListenPort());
	}

	@AfterAll
	static void stop() {
		ldap.shutDown(true);
	}

	static void addPerson(String uid, String firstName, String lastName, String manager) throws Exception {
		ldap.add("dn: uid=" + uid + ",ou=LdapSales," + BASE, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + firstName + " " + lastName,
				"givenName: " + firstName, "sn: " + lastName, "mail: " + uid + "@example.com", manager == null ? "description: none" : "manager: " + manager);
	}

	/** runs the script's code as sysadmin and answers what it put in the system property "directoryReport" */
	static String script(String code) throws Exception {
		// The snippet is wrapped in onScriptHook after a line defining ctx as the sysadmin
		// context, so every snippet can use ctx directly; answer[1] is the response body.
		String[] answer = PortalTest.call(SCRIPT, "sysadmin:sysadmin", "application/javascript", "function onScriptHook() {\n"
				+ " var ctx = Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getSysadminContext();\n" + code + "\n}");
		// The property keeps its value between calls, so without this check a failed script would
		// hand back the previous report.
		assertEquals("success Java script executed.", answer[1]);
		return System.getProperty("directoryReport");
	}

	/**
	 * Every workbook gets the same organization, localization, group and membership sheets; only
	 * the User rows vary, under a fixed header that includes the extended column costCenter.
	 */
	static String importWorkbook(String... userRows) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		sheet(workbook, "Organization", "path,customType", "XlsA,company", "XlsA/XlsB,department");
		sheet(workbook, "Localization", "path,customType", "XlsParis,city");
		sheet(workbook, "Group", "label,organization.path", "XlsTeam,XlsA");
		sheet(workbook, "UserGroup", "user.login,group.label,group.organization.path", "xann,XlsTeam,XlsA");
		// One extra slot holds the header row at index 0; the given rows are copied after it.
		String[] rows = new String[userRows.length + 1];
		rows[0] = "login,firstName,lastName,organization.path,email,manager.login,localization.path,extended:costCenter";
		System.arraycopy(userRows, 0, rows, 1, userRows.length);
		sheet(workbook, "User", rows);
		return importWorkbook(workbook);
	}

	static String importWorkbook(HSSFWorkbook workbook) throws Exception {
		// The file goes under the server's data directory, and its path is pasted into a
		// single-quoted JavaScript string literal.
		Path file = Files.createTempFile(TestServer.dataDir, "directory", ".xls");
		try (OutputStream out = Files.newOutputStream(file)) {
			workbook.write(out);
		}
		return script("var excel = new Packages.com.galtefen.vdoc.directory.services.xls.ExcelDirectoryImport();"
				+ " excel.doImport(ctx, new java.io.File('" + file + "'), false);"
				+ " java.lang.System.setProperty('directoryReport', excel.getReport().toString());");
	}

	static void sheet(HSSFWorkbook workbook, String name, String... rows) {
		HSSFSheet sheet = workbook.createSheet(name);
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			String[] cells = rows[i].split(",", -1);
			for (int j = 0; j < cells.length; j++) {
				if (!cells[j].isEmpty()) {
					row.createCell(j).setCellValue(cells[j]);
				}
			}
		}
	}

	/**
	 * The descriptor maps the ou entry to one organization named by its ou. It maps each
	 * inetOrgPerson one level below to a user, with uid as the alternate key Login, and manager
	 * resolved as a Reference to another user.
	 */
	static String synchronize(boolean simulation) throws Exception {
		Path descriptor = Files.createTempFile(TestServer.dataDir, "ldap", ".xml");
		Files.writeString(descriptor, "<ldap-synchro debug='true'>"
				+ "<organization dn='ou=LdapSales," + BASE + "' filter='(objectClass=organizationalUnit)' scope='object'>"
				+ "<mapping source='ou' target='Name'/>"
				+ "<users dn='ou=LdapSales," + BASE + "' filter='(objectClass=inetOrgPerson)' scope='onelevel'>"
				+ "<mapping source='uid' target='Login' alternateKey='true'/><mapping source='givenName' target='FirstName'/>"
				+ "<mapping source='sn' target='LastName'/><mapping source='mail' target='Email'/>"
				+ "<mapping source='manager' target='Manager' type='Reference'/></users></organization></ldap-synchro>");
		// The report returned by run(path, simulation) is stored the same way as the import
		// report.
		return script("var report = new Packages.com.galtefen.vdoc.ldap.directory.DirectorySynchronization().run('" + descriptor + "', "
				+ simulation + "); java.lang.System.setProperty('directoryReport', report.toString());");
	}

	@Test
	void excelImport() throws Exception {
		// xann's manager xboss is only defined on the next row.
		String report = importWorkbook("xann,Ann,Xu,XlsA/XlsB,xann@example.com,xboss,XlsParis,CC-42", "xboss,Bob,Xi,XlsA,xboss@example.com,,");
		assertFalse(report.contains("ERROR"), report);
		User ann = VDocManagers.getDirectoryManager().getUserByLogin("xann");
		assertEquals("XlsB", ann.getOrganization().getLabel());
		assertEquals("XlsA", ann.getOrganization().getParent().getLabel());
		assertEquals("department", ann.getOrganization().getEntity().customType);
		assertEquals("XlsParis", ann.getLocalization().getLabel());
		assertEquals("CC-42", ann.getExtendedAttributes().getValue("costCenter"));
		// the manager comes after the user: linked once all users exist
		assertEquals("xboss", ann.getManager().getLogin());
		// Only the first group parent is checked; the UserGroup sheet puts xann in XlsTeam of
		// XlsA.
		Group team = ann.getParents().iterator().next();
		assertEquals("XlsTeam", team.getLabel());
		assertEquals("XlsA", team.getOrganization().getLabel());
	}

	@Test
	void userColumnsAndMandatoryCell() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		sheet(workbook, "Organization", "path,customType", "XlsTel,company");
		// The second user row has an empty login cell, so it cannot be created.
		sheet(workbook, "User", "login,firstName,lastName,organization.path,phoneNumber,city,birthday", "xtel,Tess,Tel,XlsTel,+33 1 23 45 67 89,Lyon,02/03/1990",
				",No,Login,XlsTel,,,");
		String report = importWorkbook(workbook);
		assertTrue(report.contains("INFO User Tess Tel : created"), report);
		// That row's label before the colon is empty, hence the two spaces after "User".
		assertTrue(report.contains("ERROR User  : creation failed ( The column login is mandatory )"), report);
		User tess = VDocManagers.getDirectoryManager().getUserByLogin("xtel");
		assertEquals("+33 1 23 45 67 89", tess.getPhoneNumber());
		assertEquals("Lyon", tess.getCity());
		// The text cell must be read day first: read as month first, 02/03/1990 would become 3
		// February and format back as 03/02/1990.
		assertEquals("02/03/1990", new SimpleDateFormat("dd/MM/yyyy").format(tess.getBirthday()));
	}

	@Test
	void ldapSynchronization() throws Exception {
		String report = synchronize(false);
		// The done count is not fixed, but no user may fail.
		assertTrue(report.contains("users synchro complete ! (done: ") && report.contains(", failed: 0)"), report);
		User ann = VDocManagers.getDirectoryManager().getUserByLogin("lann");
		assertEquals("Lane", ann.getLastName());
		assertEquals("LdapSales", ann.getOrganization().getName());
		// The external id is the entry's full DN.
		assertEquals("uid=lann,ou=LdapSales," + BASE, ann.getExternalId());
		assertEquals("lboss", ann.getManager().getLogin());

		// Second pass: a changed mail must be copied, and the deleted entry's user must be
		// deactivated rather than removed, since getUserByLogin still finds it.
		ldap.modify("uid=lann,ou=LdapSales," + BASE, new Modification(ModificationType.REPLACE, "mail", "ann.lane@example.com"));
		ldap.delete("uid=lgone,ou=LdapSales," + BASE);
		report = synchronize(false);
		assertEquals("ann.lane@example.com", VDocManagers.getDirectoryManager().getUserByLogin("lann").getEmail());
		assertTrue(report.contains(" 1 deactivated)"), report);
		assertFalse(VDocManagers.getDirectoryManager().getUserByLogin("lgone").isEnable());
		// Only users whose entry disappeared are deactivated; lboss is still in the directory.
		assertTrue(VDocManagers.getDirectoryManager().getUserByLogin("lboss").isEnable());
	}

	@Test
	void errorRowsAndSimulation() throws Exception {
		// XlsNowhere is not on the Organization sheet, so only that row fails and the next row is
		// still imported.
		String report = importWorkbook("xlost,Lou,Ost,XlsNowhere,,,", "xkept,Kim,Ept,XlsA,,,");
		assertTrue(report.contains("ERROR User Lou Ost : creation failed ( Unable to find the organization : XlsNowhere )"), report);
		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("xlost"));
		assertEquals("XlsA", VDocManagers.getDirectoryManager().getUserByLogin("xkept").getOrganization().getLabel());

		// Simulation part: a new entry and a changed last name are both prepared before a
		// simulated run.
		addPerson("lsim", "Sam", "Sim", null);
		ldap.modify("uid=lboss,ou=LdapSales," + BASE, new Modification(ModificationType.REPLACE, "sn", "Simulated"));
		User boss = VDocManagers.getDirectoryManager().getUserByLogin("lboss");
		// lboss may not have been synchronised yet, depending on test order, so the last name
		// before the run may be null.
		String before = boss == null ? null : boss.getLastName();
		report = synchronize(true);
		// The report claims the creation, yet neither the new user nor the changed last name
		// reaches the directory.
		assertTrue(report.contains("lsim was successfully created"), report);
		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("lsim"));
		boss = VDocManagers.getDirectoryManager().getUserByLogin("lboss");
		assertEquals(before, boss == null ? null : boss.getLastName());
	}
}
