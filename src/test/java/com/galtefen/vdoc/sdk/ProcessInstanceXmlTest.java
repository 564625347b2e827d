/*
 * Integration tests of XML import and export of process instances through portal controllers, each
 * starting from a sample purchase request imported as sysadmin. They check the created instance's
 * fields, history, attachment and current task. They also cover an export whose re-import gives an
 * equal instance, an export error collected by a navigator and a history snapshot that keeps the
 * instance running. The XmlController's view, update, task export and user export requests are
 * tested as well. Two users are created once before all tests.
 */
package com.galtefen.vdoc.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.commons.utils.DateUtils;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ProcessInstanceXmlTest {

	/**
	 * The fields compared between an exported instance and its re-import.
	 */
	static final String[] FIELDS = { "Subject", "Amount", "DeliveryDate", "Budget", "Buyer", "Quote", "Suppliers" };

	@BeforeAll
	static void users() throws Exception {
		// Starts or reuses the test server before any user is created.
		TestServer.get();
		user("jmercier", "Jean", "Mercier");
		user("mlaurent", "Marie", "Laurent");
	}

	/** the user of that login, created in the organization Purchasing the first time */
	public static User user(String login, String firstName, String lastName) {
		// Looks the login up first, so repeated calls return the existing user and create nothing.
		User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		if (user == null) {
			IContext sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
			Organization organization = new Organization();
			// Each new user gets an organization of its own, named after its login.
			organization.setName("Purchasing " + login);
			organization.save(sysadmin);
			user = new User(login);
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setEmail(login + "@example.com");
			user.setOrganization(organization);
			user.save(sysadmin);
		}
		return user;
	}

	public static String sample() throws IOException {
		try (InputStream in = ProcessInstanceXmlTest.class.getResourceAsStream("/purchase-request.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static final String IMPORT = "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ImportController";

	static final String EXPORT = "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ExportController";

	/** the instance the ImportController created from the XML, its answer checked */
	static IWorkflowInstance importXml(String xml) throws Exception {
		// The answer holds the HTTP status and the body; every import, re-imports included, is
		// expected to report the reference PR-0001.
		String[] answer = PortalTest.call(IMPORT, "sysadmin:sysadmin", "text/xml", xml);
		assertEquals("200", answer[0], answer[1]);
		assertTrue(answer[1].startsWith("success Document created [PR-0001]."), answer[1]);
		// Everything after the body's first newline, trimmed, is taken as the new instance's id.
		return Modules.getWorkflowModule().getWorkflowInstance(answer[1].substring(answer[1].indexOf('\n') + 1).trim());
	}

	static String export(IResource resource) throws Exception {
		// The export request names the resource only by the id in its header.
		String[] answer = PortalTest.call(EXPORT, "sysadmin:sysadmin", "text/xml", "<export><resource><header id=\"" + resource.getId() + "\"/></resource></export>");
		assertEquals("200", answer[0], answer[1]);
		return answer[1];
	}

	static Object value(IResource resource, String field) {
		// Users are compared by login and files by name plus content, since the objects differ
		// between instances; any other value is returned as is.
		Object value = resource.getValue(field);
		if (value instanceof IUser) {
			return ((IUser) value).getLogin();
		} else if (value instanceof DBFile) {
			// Content is read as UTF-8, so a file named a.txt holding x gives "a.txt:x".
			return ((DBFile) value).getName() + ":" + new String(((DBFile) value).getContent(), StandardCharsets.UTF_8);
		}
		return value;
	}

	@Test
	void importCreatesAnInstanceWithItsFieldsHistoryAndAttachment() throws Exception {
		WorkflowInstance instance = (WorkflowInstance) importXml(sample());

		assertEquals("PR-0001", instance.getName());
		assertEquals("jmercier", instance.getCreatedBy().getLogin());
		assertEquals("Two printers", instance.getValue("Subject"));
		assertEquals(new BigDecimal("1250.5"), instance.getValue("Amount"));
		// Compared as milliseconds, after casting the stored value to Date.
		assertEquals(DateUtils.parseDate("2026-02-01T09:00:00.000+01:00").getTime(), ((java.util.Date) instance.getValue("DeliveryDate")).getTime());
		// A period with a start and no end.
		assertEquals(new Period(DateUtils.parseDate("2026-01-01T00:00:00.000+01:00"), null), instance.getValue("Budget"));
		assertEquals("mlaurent", value(instance, "Buyer"));
		assertEquals("quote.txt:Quote: 2 x LaserPrinter = 1250.50 EUR", value(instance, "Quote"));
		assertEquals(List.of("Acme", "Globex"), instance.getValue("Suppliers"));
		List<String> history = new ArrayList<>();
		// Each event becomes name/fulfiller login/description, in the order getEvents returns
		// them.
		for (IResourceHistory.IEvent event : instance.getHistory().getEvents()) {
			history.add(event.getName() + "/" + event.getFulfiller().getLogin() + "/" + event.getDescription());
		}
		assertEquals(List.of("Submit/jmercier/Please approve", "Call/jmercier/Delivery confirmed"), history);
		// After import the instance waits at Approval, as seen from the second user's context.
		assertEquals("Approval", instance.getCurrentTaskInstance(Modules.getWorkflowModule().getContextByLogin("mlaurent")).getTask().getName());
	}

	@Test
	void exportGivesTheDataBackAndItsImportMakesAnEqualInstance() throws Exception {
		IResource first = importXml(sample());

		String xml = export(first);
		// Checks a field written as a string element, the attachment's data attribute and a
		// history event marked customized.
		assertTrue(xml.contains("<string label=\"Subject\" name=\"Subject\" value=\"Two printers\"/>"), xml);
		assertTrue(xml.contains("data=\"UXVvdGU6IDIgeCBMYXNlclByaW50ZXIgPSAxMjUwLjUwIEVVUg==\""), xml);
		assertTrue(xml.contains("name=\"Submit\"") && xml.contains("customized=\"true\""), xml);

		IResource second = importXml(xml);
		// The re-import is a new instance, yet every field in FIELDS matches.
		assertNotEquals(first.getId(), second.getId());
		for (String field : FIELDS) {
			assertEquals(value(first, field), value(second, field), field);
		}
	}

	@Test
	void anExportThatFailsOnAScreenShowsItsError() throws Exception {
		IResource instance = importXml(sample());
		// A fresh temporary folder receives the exported attachment files.
		File folder = Files.createTempDirectory("export").toFile();
		// the second export finds the attachment in the folder already
		String[] answer = PortalTest.script("sysadmin:sysadmin", "var f = Packages.com.galtefen.vdp.ui.framework.foundation, nav = new f.RootNavigator(); f.Navigator.setNavigator(nav);"
				+ " nav.setExecutionContext(Packages.com.galtefen.easysite.ui.servlets.EzsToken.getSiteModule().getExecutionContext());"
				+ " var t = Packages.com.galtefen.vdoc.sdk.Modules.getWorkflowModule().getTransformer(); t.setStopExecutionOnCriticalError(true);"
				+ " var i = Packages.com.galtefen.vdoc.sdk.Modules.getWorkflowModule().getWorkflowInstance('" + instance.getId() + "');"
				+ " for (var k = 0; k < 2; k++) t.resourceToXML(i, new java.io.ByteArrayOutputStream(), new java.io.File('" + folder + "'));"
				+ " java.lang.System.setProperty('export.errors', nav.getErrors()); f.Navigator.setNavigator(null);");
		// The script installs a navigator to collect errors and exports twice into the same folder
		// with stop on critical error. It hands the errors back through a system property; the
		// request itself still answers 200.
		assertEquals("200", answer[0], answer[1]);
		// The property can be read here because the script set it in the same JVM the test runs
		// in.
		assertTrue(System.getProperty("export.errors").contains("already exist"), System.getProperty("export.errors"));
	}

	@Test
	void historySnapshotLeavesTheImportedInstanceRunning() throws Exception {
		// A history-snapshot element is inserted just before the sample's closing history tag.
		WorkflowInstance instance = (WorkflowInstance) importXml(sample().replace("</history>",
				"\t<history-snapshot number=\"1\" fulfiller=\"jmercier\" addressee=\"jmercier\" description=\"Draft\" date=\"2026-01-06T12:30:00.000+01:00\"/>\n\t</history>"));

		// The snapshot neither ends nor suspends the instance.
		assertEquals(WorkflowInstance.RUNNING, instance.getStatus());
		assertEquals("Approval", instance.getCurrentTaskInstance(Modules.getWorkflowModule().getContextByLogin("mlaurent")).getTask().getName());
	}

	@Test
	void xmlGatewayListsUpdatesAndExportsTasksAndUsers() throws Exception {
		IWorkflowInstance instance = importXml(sample());
		// One controller serves several request kinds, each chosen by the root element: view,
		// update, export-task and export-user.
		String gateway = "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.XmlController";

		String[] view = PortalTest.call(gateway, "sysadmin:sysadmin", "text/xml",
				"<view><header name=\"ACTIVE_DOCUMENTS\" login=\"jmercier\"><column name=\"Subject\"/></header></view>");
		// ACTIVE_DOCUMENTS for one login with a Subject column lists the instance with its
		// subject.
		assertTrue(view[1].contains("id=\"" + instance.getId() + "\"") && view[1].contains("value=\"Two printers\""), view[1]);

		String[] update = PortalTest.call(gateway, "sysadmin:sysadmin", "text/xml", "<update><body><resource class=\"" + IWorkflowInstance.class.getName()
				+ "\"><header id=\"" + instance.getId() + "\"/><body><string name=\"Subject\" value=\"Three printers\"/></body></resource></body></update>");
		// The update sets one string field by instance id, and the change is read back through the
		// workflow module.
		assertEquals("success Resource updated [PR-0001].", update[1].trim());
		assertEquals("Three printers", Modules.getWorkflowModule().getWorkflowInstance(instance.getId()).getValue("Subject"));

		String[] task = PortalTest.call(gateway, "sysadmin:sysadmin", "text/xml",
				"<export-task><header login=\"mlaurent\"/><body><resource><header id=\"" + instance.getId() + "\"/></resource></body></export-task>");
		// Exporting the second user's tasks gives the Approval task with the instance's reference.
		assertTrue(task[1].contains("name=\"Approval\"") && task[1].contains("reference=\"PR-0001\""), task[1]);

		String[] user = PortalTest.call(gateway, "sysadmin:sysadmin", "text/xml",
				"<export-user><header login=\"sysadmin\"/><body><user login=\"mlaurent\"/></body></export-user>");
		// The user export, asked as sysadmin, returns the second user's login and first name.
		assertTrue(user[1].contains("<user login=\"mlaurent\">") && user[1].contains("<first-name>Marie</first-name>"), user[1]);
	}
}
