/*
 * Tests the tree of delegable elements shown on a delegation line's document screen, served over
 * HTTP by the test server. A one-time setup loads the delegation process definitions and fills an
 * in-memory H2 database from dm.sql. It then points the delegationManagement catalog's dm URL
 * property at that database. Each test builds a delegation with linked lines through lines(),
 * opens a line's screen as dlg_ann through DocumentScreensTest.Screen, and reads the tree out of
 * the HTML with nodes() and nodeId(). errorVdocOpen reads the field's error flag through a
 * server-side script, and the dm URL is switched to an absent database to raise that flag, then
 * set back.
 */
package com.galtefen.vdp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The delegation tree field of a delegation line (workflows.xml's DelegationLine_1.0) on the processes of delegation.xml and an
 * H2 document management database.
 */
public class DelegationTreeTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the setup connection closes,
	 * so the tables loaded from dm.sql are still there when the catalog later connects with this
	 * same URL.
	 */
	static final String DM_URL = "jdbc:h2:mem:dlg_dm;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void definitions() throws Exception {
		// Called before any manager is used, so the server is in place when the definitions are
		// loaded.
		TestServer.get();
		try (InputStream in = DelegationTreeTest.class.getResourceAsStream("/delegation.xml")) {
			VDPManagers.getWorkflowManager().loadDefinitions(in);
		}
		try (Connection connection = DriverManager.getConnection(DM_URL, "sa", "dm"); InputStream in = DelegationTreeTest.class.getResourceAsStream("/dm.sql")) {
			// The whole dm.sql resource is read as UTF-8 and handed to a single execute call.
			connection.createStatement().execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The catalog property is set only once the database is filled, so the tree can list its
		// document types CTR and INV.
		dmUrl(DM_URL);
	}

	/**
	 * Writes the user property delegation.dm.dm.url of catalog delegationManagement. A test that
	 * changes it must set DM_URL back, as the finally block below does, or later tests see the
	 * wrong database.
	 */
	static void dmUrl(String url) {
		VDPManagers.getWorkflowManager().getCatalog("delegationManagement", 0).getConfiguration()
				.setStringUserProperty("delegation.dm.dm.url", url);
	}

	/** lines of a new delegation, each delegating the elements given */
	static List<IWorkflowInstance> lines(String[]... elements) throws Exception {
		// Each call creates one delegation, and each element array gives one linked line. An empty
		// array gives a line whose delegableElements is an empty list, which is not the same as a
		// line where the value was never set.
		IWorkflowInstance delegation = DocumentScreensTest.instance("Delegation_1.0", "dlg_ann");
		List<IWorkflowInstance> lines = new ArrayList<IWorkflowInstance>();
		for (String[] delegated : elements) {
			// The elements are copied into an ArrayList rather than passed as the immutable
			// List.of result.
			IWorkflowInstance line = DocumentScreensTest.instance("DelegationLine_1.0", "dlg_ann", "delegableElements", new ArrayList<String>(List.of(delegated)));
			delegation.addLinkedWorkflowInstance("delegationArray", line);
			// The delegation is saved after each link is added, and only then is the line itself
			// saved.
			delegation.save();
			line.save();
			lines.add(line);
		}
		return lines;
	}

	/** the element of each node shown, with " checked" when it is */
	static List<String> nodes(String page) {
		List<String> nodes = new ArrayList<String>();
		// Group 1 is the node id, such as delegableElements_3. Group 2 is the title, and group 3
		// is present only when the input carries checked.
		Matcher node = Pattern.compile("value=\"(delegableElements_\\d+)\" title=\"([^\"]*)\"( checked)?").matcher(page);
		while (node.find()) {
			// Titles encode ';' as &#59;, and it is decoded here, so a node reads as
			// "TYPE;path;label", e.g. "VDP_DLG_ON_TASK;TravelRequest_1.0/Book;Book", plus "
			// checked" when selected.
			nodes.add(node.group(2).replace("&#59;", ";") + (node.group(3) == null ? "" : " checked"));
		}
		return nodes;
	}

	static String nodeId(String page, String element) {
		// Pattern.quote makes the '*', '/' and ';' of an element match literally. The first
		// matching input gives the id.
		Matcher node = Pattern.compile("value=\"(delegableElements_\\d+)\" title=\"" + Pattern.quote(element) + "\"").matcher(page);
		// Fails with the whole page as the message when the element is not shown.
		assertTrue(node.find(), page);
		return node.group(1);
	}

	@Test
	void aLineChoosesWhatItDelegates() throws Exception {
		// A line with no elements on a delegation with no other lines sees the full tree.
		IWorkflowInstance line = lines(new String[0]).get(0);
		DocumentScreensTest.Screen screen = new DocumentScreensTest.Screen("dlg_ann");
		String page = screen.open(line);
		// The expected order is the global node first, then the process tree (catalog, container,
		// each workflow version with its tasks), then the DM database and its document types: 13
		// nodes in all.
		assertEquals(List.of("DLG_ALL;*;All delegable elements", "VDP_DLG_ALL;*;All process applications", "VDP_DLG_ON_CATALOG;Travel;Travel",
				"VDP_DLG_ON_WORKFLOW_CONTAINER;Travel/TravelRequest;Travel request", "VDP_DLG_ON_WORKFLOW;TravelRequest_1.0;1.0",
				"VDP_DLG_ON_TASK;TravelRequest_1.0/Approve;Approve", "VDP_DLG_ON_TASK;TravelRequest_1.0/Book;Book", "VDP_DLG_ON_WORKFLOW;TravelRequest_2.0;2.0",
				"VDP_DLG_ON_TASK;TravelRequest_2.0/Approve;Approve", "DM_DLG_ALL;*;All DM documents", "DM_DLG_ON_DATABASE;dm;Document management",
				"DM_DLG_ON_DOCUMENT_TYPE;dm/CTR;Contract", "DM_DLG_ON_DOCUMENT_TYPE;dm/INV;Invoice"), nodes(page));

		// Validate with nothing selected is refused as a mandatory field, and the instance stays
		// RUNNING.
		assertTrue(screen.post("click=Validate").contains("<span class=\"error\">LG_MANDATORY_FIELD</span>"));
		assertEquals(WorkflowInstance.RUNNING, ((WorkflowInstance) DocumentScreensTest.stored(line)).getStatus());

		String book = "VDP_DLG_ON_TASK;TravelRequest_1.0/Book;Book", contract = "DM_DLG_ON_DOCUMENT_TYPE;dm/CTR;Contract";
		// The form posts node ids, not element strings, so nodeId maps each element to its id on
		// the page first shown.
		page = screen.post("delegableElements=" + nodeId(page, book) + "&delegableElements=" + nodeId(page, contract) + "&click=save");
		assertTrue(page.contains("LG_SAVE_OK"), page);
		// The stored list keeps the order in which the ids were posted.
		assertEquals(List.of(book, contract), DocumentScreensTest.stored(line).getValue("delegableElements"));
		// A fresh session reopens the line, so the checks come from the stored value. Exactly two
		// are checked, so choosing Book does not check its parent nodes.
		List<String> reopened = nodes(new DocumentScreensTest.Screen("dlg_ann").open(line));
		assertTrue(reopened.contains(book + " checked") && reopened.contains(contract + " checked") && reopened.stream().filter(n -> n.endsWith(" checked")).count() == 2,
				reopened.toString());
	}

	@Test
	void elementsOfOtherLinesAreHiddenAndUnreachableDatabasesAreFlagged() throws Exception {
		String version2 = "VDP_DLG_ON_WORKFLOW;TravelRequest_2.0;2.0", invoice = "DM_DLG_ON_DOCUMENT_TYPE;dm/INV;Invoice";
		// Two lines of one delegation: the first holds version 2.0 and Invoice, the second holds
		// nothing.
		List<IWorkflowInstance> lines = lines(new String[] { version2, invoice }, new String[0]);
		List<String> own = nodes(new DocumentScreensTest.Screen("dlg_ann").open(lines.get(0)));
		// Choosing a workflow version also shows its task Approve as checked.
		assertTrue(own.contains(version2 + " checked") && own.contains("VDP_DLG_ON_TASK;TravelRequest_2.0/Approve;Approve checked") && own.contains(invoice + " checked"),
				own.toString());
		List<String> other = nodes(new DocumentScreensTest.Screen("dlg_ann").open(lines.get(1)));
		assertTrue(other.contains("VDP_DLG_ON_TASK;TravelRequest_1.0/Approve;Approve") && other.contains("DM_DLG_ON_DOCUMENT_TYPE;dm/CTR;Contract"), other.toString());
		// The second line's tree drops whatever the first line chose, including the tasks under
		// TravelRequest_2.0, but keeps version 1.0's task and Contract.
		assertTrue(other.stream().noneMatch(n -> n.startsWith(version2) || n.contains("TravelRequest_2.0/") || n.startsWith(invoice)), other.toString());

		// With the filled database reachable, the flag is false.
		assertFalse(errorVdocOpen(lines.get(0)));
		// IFEXISTS=TRUE makes H2 refuse to create the missing database, so the connection fails.
		dmUrl("jdbc:h2:" + TestServer.dataDir.resolve("missing-dm") + ";IFEXISTS=TRUE");
		try {
			// The line holding Invoice is now flagged. A line of a new delegation holding only a
			// process element is not.
			assertTrue(errorVdocOpen(lines.get(0)));
			assertFalse(errorVdocOpen(lines(new String[] { version2 }).get(0)));
		} finally {
			// Restored in finally, so later tests see the filled database even when an assertion
			// above fails.
			dmUrl(DM_URL);
		}
	}

	@Test
	void aLineNeverSetLeavesItsSiblingsTheirTree() throws Exception {
		// The unset line gets no delegableElements value at all, while the other line gets an
		// empty list.
		IWorkflowInstance delegation = DocumentScreensTest.instance("Delegation_1.0", "dlg_ann");
		IWorkflowInstance unset = DocumentScreensTest.instance("DelegationLine_1.0", "dlg_ann");
		IWorkflowInstance line = DocumentScreensTest.instance("DelegationLine_1.0", "dlg_ann", "delegableElements", new ArrayList<String>());
		delegation.addLinkedWorkflowInstance("delegationArray", unset);
		delegation.addLinkedWorkflowInstance("delegationArray", line);
		delegation.save();
		unset.save();
		line.save();
		List<String> nodes = nodes(new DocumentScreensTest.Screen("dlg_ann").open(line));
		// 13 is the full tree of aLineChoosesWhatItDelegates, so the sibling that was never set
		// hides nothing.
		assertEquals(13, nodes.size(), nodes.toString());
	}

	/** the error flag of the tree field of the line's document screen, opened on a navigator of a sysadmin script */
	static boolean errorVdocOpen(IWorkflowInstance line) throws Exception {
		// The script builds a RootNavigator logged on as sysadmin and navigates to treatment/edit
		// of the line. It scans every widget of every field of the current screen, copies
		// isErrorVdocOpen of the DelegableElementsTreeViewField into a JVM system property, then
		// clears the navigator. The test reads that property back, which relies on the script
		// running in this JVM.
		String script = "function onScriptHook() { var f = Packages.com.galtefen.vdp.ui.framework.foundation; var nav = new f.RootNavigator(); f.Navigator.setNavigator(nav);"
				+ " nav.setExecutionContext(Packages.com.galtefen.easysite.ui.servlets.EzsToken.getSiteModule().getExecutionContext());"
				+ " nav.setLoggedOnUser(Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getUserByLogin('sysadmin'));"
				+ " var c = new f.NavigateContext('treatment', 'edit'); c.setObjectName('" + line.getProtocolURI() + "'); nav.navigate(c);"
				+ " var fields = nav.getCurrentScreen().getDocument().getFields().iterator(); while (fields.hasNext()) { var widgets = fields.next().getWidgets().iterator();"
				+ " while (widgets.hasNext()) { var w = widgets.next(); if (w instanceof Packages.com.galtefen.vdoc.delegation.fields.DelegableElementsTreeViewField)"
				+ " java.lang.System.setProperty('dlg.errorVdocOpen', w.isErrorVdocOpen()); } } f.Navigator.setNavigator(null); }";
		// Posted to the ScriptController as JavaScript, with sysadmin's Basic credentials taken
		// from a Screen.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.get().getPort()
				+ "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ScriptController")).header("Authorization", "Basic " + new DocumentScreensTest.Screen("sysadmin", "sysadmin").credentials)
				.header("Content-Type", "application/javascript").POST(HttpRequest.BodyPublishers.ofString(script)).build();
		// Cleared first, so a value left by an earlier call cannot satisfy the check below.
		System.clearProperty("dlg.errorVdocOpen");
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		// The controller's answer starts with success when the script ran.
		assertTrue(answer.startsWith("success"), answer);
		assertTrue(System.getProperty("dlg.errorVdocOpen") != null, "the screen has the tree field");
		// parseBoolean returns true only for "true", ignoring case.
		return Boolean.parseBoolean(System.getProperty("dlg.errorVdocOpen"));
	}
}
