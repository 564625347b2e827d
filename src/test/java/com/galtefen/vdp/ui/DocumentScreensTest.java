/*
 * Tests the document screens of workflow instances served by the test server at /vdoc/navigation,
 * on definitions loaded once from document-screens.xml. Helpers create users with the password
 * secret, create instances with given values as their creator, re-read stored instances, and find
 * or end the started task through the workflow engine; other test classes in this package reuse
 * them. Screen keeps one HTTP session per object through its own cookie manager, so open selects a
 * document and later post calls act on it. browser rebuilds what a form post of a page would send.
 * Checks and Changes are document extensions whose static lists record their calls for the tests.
 */
package com.galtefen.vdp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.ProcessInstanceXmlTest;
import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.document.extensions.BaseResourceExtension;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.lock.cache.LockCache;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document screens of 003/004 through /vdoc/navigation?class=treatment&method=edit, on the definitions of
 * document-screens.xml.
 */
public class DocumentScreensTest {

	/** the extension of Extended_1.0: hides the block extra, makes Amount mandatory, vetoes a save of "veto" and an action on "hold" */
	public static class Checks extends BaseDocumentExtension {

		/**
		 * A copy-on-write list, filled by the extension and read by the tests. It is never
		 * cleared, so tests look for an entry with contains.
		 */
		static final List<String> SUBMITS = new CopyOnWriteArrayList<String>();

		@Override
		public boolean onAfterLoad() {
			// Returning true lets the load go on after hiding block extra and making Amount
			// mandatory.
			getResourceController().showBodyBlock("extra", false);
			getResourceController().setMandatory("Amount", true);
			return true;
		}

		@Override
		public boolean onBeforeSave() {
			// A save is vetoed only when Subject is exactly "veto".
			return !"veto".equals(getWorkflowInstance().getValue("Subject"));
		}

		@Override
		public boolean onBeforeSubmit(IAction action) {
			// The call is recorded as "action subject" before the decision, e.g. "Submit Lamp", so
			// a held submit is recorded too.
			SUBMITS.add(action.getName() + " " + getWorkflowInstance().getValue("Subject"));
			return !"hold".equals(getWorkflowInstance().getValue("Subject"));
		}
	}

	/** the second extension of Extended_1.0: what it is told of a change */
	public static class Changes extends BaseResourceExtension {

		/**
		 * extensionsDriveTheScreen clears this list before posting, so it holds only that post's
		 * calls.
		 */
		static final List<String> TOLD = new CopyOnWriteArrayList<String>();

		@Override
		public void onPropertyChanged(IProperty property) {
			TOLD.add("changed " + property.getName());
		}

		public void onAfterPropertyChanged(IProperty property) {
			TOLD.add("after " + property.getName());
		}
	}

	/** the screens of a user: his session (cookie) and credentials */
	static class Screen {

		/**
		 * Each Screen owns its own cookie manager, so two Screens of one login are two sessions,
		 * which is how the tests show a lock held by another session.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		final String credentials;

		Screen(String login, String password) {
			// The Basic value is the Base64 of login:password in UTF-8.
			credentials = Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Uses secret, the password that user() gives.
		 */
		Screen(String login) {
			this(login, "secret");
		}

		String open(IWorkflowInstance instance) throws Exception {
			// The instance is selected by its protocol URI.
			return send("?class=treatment&method=edit&object=" + instance.getProtocolURI(), "");
		}

		String post(String form) throws Exception {
			// An empty query posts to whatever screen the session has open.
			return send("", form);
		}

		/**
		 * Every request is a POST, even opening a screen. A status other than 200 fails with the
		 * body as the message.
		 */
		String send(String query, String form) throws Exception {
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.get().getPort() + "/vdoc/navigation" + query))
					.header("Authorization", "Basic " + credentials).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form)).build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode(), response.body());
			return response.body();
		}

		/** the status of a resumable.js request to the upload controller in the session (a chunk: its content) */
		HttpResponse<String> upload(String query, String chunk) throws Exception {
			String uri = "http://127.0.0.1:" + TestServer.get().getPort() + "/vdoc/navigation?Controller=com.galtefen.vdoc.ui.controller.FileUploadController&" + query;
			return client.send(HttpRequest.newBuilder(URI.create(uri)).method(chunk == null ? "GET" : "POST", chunk == null ? HttpRequest.BodyPublishers.noBody()
					: HttpRequest.BodyPublishers.ofString(chunk)).header("Content-Type", "application/octet-stream").build(), HttpResponse.BodyHandlers.ofString());
		}

		/** the id of the HTTP session (the cookie without the node) */
		String sessionId() {
			// Takes the first stored cookie and cuts it at the first dot, e.g. "abc.node1" becomes
			// "abc". It assumes the session set exactly one cookie.
			return ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().get(0).getValue().replaceFirst("\\..*", "");
		}
	}

	/** what a browser posts of the page: its inputs (with the changes given) and the button pressed */
	static String browser(String page, String button, String... changes) {
		// A LinkedHashMap keeps the inputs in page order. A change replaces an input of the same
		// name or is appended.
		Map<String, String> inputs = new LinkedHashMap<String, String>();
		// Only inputs whose name attribute comes right before value are picked up, and values are
		// taken as written in the HTML.
		Matcher input = Pattern.compile("<input name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
		while (input.find()) {
			inputs.put(input.group(1), input.group(2));
		}
		// Changes come as name, value pairs, and an odd count would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < changes.length; i += 2) {
			inputs.put(changes[i], changes[i + 1]);
		}
		// Values are URL-encoded but names and the button are not, e.g. Subject "Laser printer"
		// and "click=save" give "Subject=Laser+printer&click=save".
		return inputs.entrySet().stream().map(entry -> entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"))
				+ "&" + button;
	}

	@BeforeAll
	static void definitions() throws Exception {
		TestServer.get();
		try (InputStream in = DocumentScreensTest.class.getResourceAsStream("/document-screens.xml")) {
			VDPManagers.getWorkflowManager().loadDefinitions(in);
		}
	}

	/** a user of the password secret, created the first time */
	static void user(String login) {
		// Created only when the login is absent, so tests and classes that reuse a login share the
		// user.
		if (VDocManagers.getDirectoryManager().getUserByLogin(login) == null) {
			IContext sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
			// First name Jo and last name the login, which is why pages show "Jo scr_jane".
			User user = ProcessInstanceXmlTest.user(login, "Jo", login);
			user.setPassword("secret");
			user.save(sysadmin);
		}
	}

	/** a new instance of the workflow, of its creator (created the first time), with the values given */
	static IWorkflowInstance instance(String workflow, String creator, Object... values) throws Exception {
		user(creator);
		IWorkflowModule module = Modules.getWorkflowModule();
		IContext context = module.getContextByLogin(creator);
		// The third argument is passed as null.
		IWorkflowInstance instance = module.createWorkflowInstance(context, module.getWorkflow(context, workflow), null);
		// Values are name, value pairs, all set before a single save.
		for (int i = 0; i < values.length; i += 2) {
			instance.setValue((String) values[i], values[i + 1]);
		}
		instance.save();
		return instance;
	}

	/**
	 * Re-read by id, so assertions see the persisted state rather than the object that was
	 * changed.
	 */
	static IWorkflowInstance stored(IWorkflowInstance instance) {
		return Modules.getWorkflowModule().getWorkflowInstance(instance.getId());
	}

	/** the started task of the instance */
	static TaskInstance task(IWorkflowInstance instance) {
		// Takes the first started task; it throws when none is started.
		return VDPManagers.getWorkflowManager().getStartedTaskInstances((WorkflowInstance) instance).get(0);
	}

	/** the engine ends the started task with the action */
	static void end(IWorkflowInstance instance, String login, String action) {
		TaskInstance task = task(instance);
		// Finds the task's transition inlet whose Action name equals action; get() throws when
		// there is none.
		VDPManagers.getWorkflowManager().end(task, (Action) VDPManagers.getGraphManager().getTransitionInletsByTask(task.getTask()).stream()
				.filter(inlet -> ((Action) inlet).getName().equals(action)).findFirst().get(), login, null, "");
	}

	@Test
	void fulfillerOpensTheDocumentToWrite() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_jane", "Subject", "Paper");
		String page = new Screen("scr_jane").open(order);
		// The full name is "Jo " plus the login, as user() created it.
		assertTrue(page.contains("<div class=\"fullname\">Jo scr_jane</div>") && page.contains("<h1>Order : " + order.getName() + "</h1>"), page);
		// A mandatory field has " *" on its label and a required input.
		assertTrue(page.contains("<label>Subject *</label> <input name=\"Subject\" value=\"Paper\" required/>"), page);
		assertTrue(page.contains("value=\"save\">") && page.contains("value=\"close\">") && page.contains("value=\"Submit\">Submit"), page);
	}

	@Test
	void othersAndFinishedInstancesAreReadOnlyAndLocksAreShown() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_ann", "Subject", "Ink");
		user("scr_bob");
		// A user who is not the creator sees the value as text, with no inputs and no save button.
		String other = new Screen("scr_bob").open(order);
		assertTrue(other.contains("<span class=\"value\">Ink</span>") && !other.contains("<input") && !other.contains("value=\"save\""), other);

		Screen ann = new Screen("scr_ann");
		// Ann's open locks the instance, so a second session sees the lock alert and no inputs.
		ann.open(order);
		String second = new Screen("sysadmin", "sysadmin").open(order);
		assertTrue(second.contains("<div class=\"alert\">LG_PROPERTIES_LOCKED_BY: Jo scr_ann") && !second.contains("<input"), second);

		IWorkflowInstance ended = instance("Order_1.0", "scr_ann", "Subject", "Done");
		// Submit and then Approve end an Order, as the assertion on ENDED shows.
		end(ended, "scr_ann", "Submit");
		end(ended, "scr_ann", "Approve");
		IWorkflowInstance aborted = instance("Order_1.0", "scr_ann", "Subject", "Dropped");
		VDPManagers.getWorkflowManager().abort((WorkflowInstance) aborted, "scr_ann", "");
		assertEquals(WorkflowInstance.ENDED, ((WorkflowInstance) stored(ended)).getStatus());
		for (IWorkflowInstance finished : List.of(ended, aborted)) {
			String page = new Screen("scr_ann").open(finished);
			assertTrue(page.contains("<span class=\"value\">" + finished.getValue("Subject")) && !page.contains("<input"), page);
		}

		IWorkflowInstance secret = instance("Secret_1.0", "scr_ann", "Subject", "Plans");
		assertTrue(new Screen("scr_ann").open(secret).contains("<input name=\"Subject\" value=\"Plans\""));
		// Bob may not read a Secret instance, and its value is not sent.
		String denied = new Screen("scr_bob").open(secret);
		assertTrue(denied.contains("LG_ERROR_NOT_ALLOWED_READ_TREATMENT") && !denied.contains("Plans"), denied);
	}

	@Test
	void savedFieldsAreKeptByTheInstance() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_eve");
		Screen eve = new Screen("scr_eve");
		eve.open(order);
		String page = eve.post("Subject=Stapler&Amount=12&click=save");
		assertTrue(page.contains("<div class=\"footer\">LG_SAVE_OK</div>"), page);
		assertEquals("Stapler", stored(order).getValue("Subject"));
		// The Amount posted as text is stored as a BigDecimal.
		assertEquals(new BigDecimal(12), stored(order).getValue("Amount"));
	}

	@Test
	void mandatoryFieldsAndExtensionsVetoTheSave() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_eve");
		Screen eve = new Screen("scr_eve");
		eve.open(order);
		// The Submit is refused because Subject is missing; no dialog opens and Amount is not
		// stored.
		String page = eve.post("Amount=5&click=Submit");
		assertTrue(page.contains("value=\"\" required/><span class=\"inform\">LG_MANDATORY_FIELD</span>") && !page.contains("dialog"), page);
		assertNull(stored(order).getValue("Amount"));
		assertTrue(eve.post("Subject=veto&click=save").contains("<div class=\"footer\">LG_SAVE_IMPOSSIBLE</div>"));
		assertNull(stored(order).getValue("Subject"));
		// The draft action skips the mandatory check, and the Amount 5 posted earlier, kept by the
		// screen, is saved with it.
		assertTrue(eve.post("Subject=&click=Keep+as+draft").contains("<h1>activity/transition</h1>"), "the draft action ignores the mandatory fields");
		assertEquals(new BigDecimal(5), stored(order).getValue("Amount"));

		IWorkflowInstance extended = instance("Extended_1.0", "scr_eve");
		eve.open(extended);
		// Checks vetoes the save, so Amount stays unset.
		assertTrue(eve.post("Subject=veto&Amount=1&click=save").contains("LG_SAVE_IMPOSSIBLE"));
		assertNull(stored(extended).getValue("Amount"));
		// The document is saved with Subject hold, then Checks refuses the submit, so the task
		// stays Request.
		assertTrue(eve.post("Subject=hold&click=Submit").contains("<h1>Extended : "), "onBeforeSubmit kept the document open");
		assertEquals("hold", stored(extended).getValue("Subject"), "saved before the extension was asked");
		assertEquals("Request", task(extended).getTask().getName());
	}

	@Test
	void actionMovesTheInstanceToTheNextTask() throws Exception {
		IWorkflowInstance extended = instance("Extended_1.0", "scr_fay");
		Screen fay = new Screen("scr_fay");
		fay.open(extended);
		// Submit leads to the transition screen. Its ok ends the task with the comment and answers
		// with an empty page.
		assertTrue(fay.post("Subject=Lamp&Amount=2&click=Submit").contains("<h1>activity/transition</h1>"));
		assertTrue(Checks.SUBMITS.contains("Submit Lamp"));
		assertEquals("<html><body></body></html>", fay.post("comment=urgent&click=ok"));
		assertEquals("Check", task(extended).getTask().getName());
		assertEquals("Lamp", stored(extended).getValue("Subject"));
		fay.open(extended);
		String history = fay.post("click=history");
		assertTrue(history.contains("<tr><td>Request</td><td>Submit</td>") && history.contains("<td>urgent</td>"), history);
	}

	@Test
	void abortAndDelegationsChangeWhoWrites() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_gus", "Subject", "Desk");
		user("scr_hal");
		Screen gus = new Screen("scr_gus");
		gus.open(order);
		// The delegation screen opens first, and ok with a login delegates to that user.
		assertTrue(gus.post("click=delegate_treatment").contains("<h1>document/delegate</h1>"));
		gus.post("delegate=scr_hal&click=ok");
		Screen hal = new Screen("scr_hal");
		String delegate = hal.open(order);
		// The delegate can write and is offered refuse_delegation.
		assertTrue(delegate.contains("<input name=\"Subject\"") && delegate.contains("value=\"refuse_delegation\""), delegate);
		hal.post("click=close");

		assertTrue(gus.open(order).contains("value=\"cancel_delegation\""));
		// Cancelling the delegation asks for confirmation, given by ok, after which hal is
		// read-only.
		gus.post("click=cancel_delegation");
		gus.post("click=ok");
		assertFalse(hal.open(order).contains("<input"));

		gus.open(order);
		// Abort asks for a comment first, and its ok sets the status to ABORTED.
		assertTrue(gus.post("click=abort").contains("<h1>document/abort</h1>"));
		gus.post("comment=no budget&click=ok");
		assertEquals(WorkflowInstance.ABORTED, ((WorkflowInstance) stored(order)).getStatus());
	}

	@Test
	void extensionsDriveTheScreen() throws Exception {
		IWorkflowInstance extended = instance("Extended_1.0", "scr_kim");
		Screen kim = new Screen("scr_kim");
		String page = kim.open(extended);
		// Checks makes Amount mandatory; neither block extra nor field Note is shown.
		assertTrue(page.contains("<label>Amount *</label>") && !page.contains("id=\"extra\"") && !page.contains("name=\"Note\""), page);
		Changes.TOLD.clear();
		// A post with no click only changes the value, and Changes is told twice, in this order.
		kim.post("Amount=3");
		assertEquals(List.of("changed Amount", "after Amount"), Changes.TOLD);

		IWorkflowInstance order = instance("Order_1.0", "scr_kim");
		kim.open(order);
		// Setting Amount to 7 shows Total 14 before any save, and the save stores it.
		assertTrue(kim.post("Amount=7").contains("<label>Total</label> <span class=\"value\">14</span>"));
		kim.post("Subject=Chair&click=save");
		assertEquals(new BigDecimal(14), stored(order).getValue("Total"));

		IWorkflowInstance document = instance("Document_1.0", "scr_kim", "fieldManageVersion", "0");
		assertFalse(kim.open(document).contains("marker.Version"));
		// Setting fieldManageVersion to 1 shows the Version fragment, with a mandatory Version
		// field.
		page = kim.post("fieldManageVersion=1");
		assertTrue(page.contains("<div class=\"fragment\" id=\"marker.Version\"><h2>Version</h2>") && page.contains("<label>Version *</label>"), page);
	}

	@Test
	void formulaCallsTheRegisteredFunctions() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_gil", "Subject", "Pens");
		Screen gil = new Screen("scr_gil");
		assertFalse(gil.open(order).contains("alert"));
		// An Amount that is not a number is not saved, so Gross stays unset.
		gil.post("Amount=abc&click=save");
		assertNull(stored(order).getValue("Gross"));
		assertTrue(gil.post("Amount=10.555").contains("<label>Gross</label> <span class=\"value\">12.67</span>"));
		gil.post("click=save");
		assertEquals(new BigDecimal("12.67"), stored(order).getValue("Gross"));
	}

	@Test
	void timerKeepsTheLockAndCloseFreesIt() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_ivy");
		Screen ivy = new Screen("scr_ivy");
		ivy.open(order);
		WorkflowInstance resource = (WorkflowInstance) order;
		// The expiry of the lock that ivy's open took for this session.
		long opened = LockCache.getLockExpiry(resource, ivy.sessionId());
		// The pause lets a refresh give a later expiry than the one taken at open.
		Thread.sleep(20);
		// A timer of 30 leaves the expiry unchanged, and a timer of 60 refreshes it.
		ivy.post("timer=30");
		assertEquals(opened, LockCache.getLockExpiry(resource, ivy.sessionId()), "before the refresh period");
		ivy.post("timer=60");
		assertTrue(LockCache.getLockExpiry(resource, ivy.sessionId()) > opened);
		assertTrue(new Screen("sysadmin", "sysadmin").open(order).contains("LG_PROPERTIES_LOCKED_BY: Jo scr_ivy"));

		assertEquals("<html><body></body></html>", ivy.post("click=close"));
		// Closing frees the lock, so its expiry reads 0 and sysadmin can write with no alert.
		assertEquals(0, LockCache.getLockExpiry(resource, ivy.sessionId()));
		String after = new Screen("sysadmin", "sysadmin").open(order);
		assertTrue(!after.contains("alert") && after.contains("<input name=\"Subject\""), after);
	}

	@Test
	void aRefusedSaveKeepsTheLock() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_uma", "Subject", "Tape");
		Screen uma = new Screen("scr_uma");
		uma.open(order);
		// The refused save leaves the session's lock in place.
		assertTrue(uma.post("Amount=abc&click=save").contains("LG_SAVE_IMPOSSIBLE"));
		assertTrue(LockCache.getLockExpiry((WorkflowInstance) order, uma.sessionId()) > 0, "the screen still locks the instance");
		assertTrue(new Screen("sysadmin", "sysadmin").open(order).contains("LG_PROPERTIES_LOCKED_BY: Jo scr_uma"));
	}

	@Test
	void theScreenIsAFormABrowserPosts() throws Exception {
		IWorkflowInstance request = instance("PurchaseRequest_1.0", "scr_lea", "Subject", "Printer");
		Screen lea = new Screen("scr_lea");
		String page = lea.open(request);
		// The form must open before the Subject input, and the save button must come before the
		// form ends, or a browser would not post them.
		int form = page.indexOf("<form method=\"post\" action=\"/vdoc/navigation\" data-navigator-id=\"rootNavigator\">");
		assertTrue(form >= 0 && form < page.indexOf("<input name=\"Subject\"") && page.indexOf("value=\"save\"") < page.indexOf("</form>"), page);
		assertTrue(lea.post(browser(page, "click=save", "Subject", "Laser printer")).contains("<div class=\"footer\">LG_SAVE_OK</div>"));
		assertEquals("Laser printer", stored(request).getValue("Subject"));
	}

	@Test
	void closingAChangedDocumentAsksWithTwoButtons() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_max", "Subject", "Pen");
		Screen max = new Screen("scr_max");
		// Closing with a changed Subject asks with an ok and a cancel button inside the form.
		String page = max.post(browser(max.open(order), "click=close", "Subject", "Pencil"));
		assertTrue(page.contains("<div class=\"alert\">LG_SAVE_MODIF</div><div class=\"confirm\"><button type=\"submit\" name=\"confirm\" value=\"ok\">LG_OK</button> "
				+ "<button type=\"submit\" name=\"confirm\" value=\"cancel\">LG_CANCEL</button></div>") && page.indexOf("</form>") > page.indexOf("confirm"), page);
		// Confirming ok saves the change and closes, with an empty page.
		assertEquals("<html><body></body></html>", max.post(browser(page, "confirm=ok")));
		assertEquals("Pencil", stored(order).getValue("Subject"));
	}

	@Test
	void typedFieldsTakeValuesOfTheirType() throws Exception {
		user("scr_ned");
		IWorkflowInstance request = instance("PurchaseRequest_1.0", "scr_nia");
		Screen nia = new Screen("scr_nia");
		// An invalid Amount refuses the whole save, so the valid DeliveryDate is not stored
		// either.
		String page = nia.post(browser(nia.open(request), "click=save", "Amount", "abc", "DeliveryDate", "2026-12-24"));
		assertTrue(page.contains("value=\"abc\"/><span class=\"inform\">LG_INVALID_VALUE: abc</span>") && page.contains("LG_SAVE_IMPOSSIBLE"), page);
		assertNull(stored(request).getValue("DeliveryDate"));
		// Posted from the refused page, so its inputs are sent again. Buyer is given by login, and
		// "Acme, Globex" becomes two suppliers.
		nia.post(browser(page, "click=save", "Amount", "46", "DeliveryDate", "2026-12-24", "Buyer", "scr_ned", "Suppliers", "Acme, Globex"));
		IWorkflowInstance saved = stored(request);
		assertEquals(new BigDecimal(46), saved.getValue("Amount"));
		// The date is stored at midnight in the system time zone.
		assertEquals(Date.from(LocalDate.of(2026, 12, 24).atStartOfDay(ZoneId.systemDefault()).toInstant()), saved.getValue("DeliveryDate"));
		assertEquals("scr_ned", ((User) saved.getValue("Buyer")).getLogin());
		assertEquals(List.of("Acme", "Globex"), saved.getValue("Suppliers"));

		IWorkflowInstance delegation = instance("Delegation_1.0", "scr_nia");
		delegation.addLinkedWorkflowInstance("delegationArray", instance("DelegationLine_1.0", "scr_nia"));
		delegation.save();
		page = nia.open(delegation);
		// The linked lines are shown as text, not as an input, yet the save keeps a linked
		// instance.
		assertTrue(page.contains("<label>Delegation lines</label> <span class=\"value\">") && !page.contains("name=\"delegationArray\""), page);
		assertTrue(nia.post(browser(page, "click=save", "delegator", "Nia")).contains("LG_SAVE_OK"));
		assertTrue(((List<?>) stored(delegation).getValue("delegationArray")).get(0) instanceof WorkflowInstance);
	}

	@Test
	void delegationToNoUserIsRefused() throws Exception {
		IWorkflowInstance order = instance("Order_1.0", "scr_oto", "Subject", "Lamp");
		Screen oto = new Screen("scr_oto");
		oto.open(order);
		// A delegation to an unknown login stays on the delegate screen and adds no delegation.
		String page = oto.post(browser(oto.post("click=delegate_treatment"), "click=ok", "delegate", "nobody"));
		assertTrue(page.contains("<div class=\"alert\">LG_UNKNOWN_USER: nobody</div>") && page.contains("<h1>document/delegate</h1>"), page);
		assertTrue(task(order).getDelegations().isEmpty());
	}

	@Test
	void purchaseRequestEndsAfterApproval() throws Exception {
		IWorkflowInstance request = instance("PurchaseRequest_1.0", "scr_pia", "Subject", "Desk");
		Screen pia = new Screen("scr_pia");
		for (String action : List.of("Submit", "Approve")) {
			// Each action goes through the transition screen with an empty comment, and after both
			// the instance is ENDED.
			assertTrue(pia.post(browser(pia.open(request), "click=" + action)).contains("<h1>activity/transition</h1>"), action);
			pia.post("comment=&click=ok");
		}
		assertEquals(WorkflowInstance.ENDED, ((WorkflowInstance) stored(request)).getStatus());
	}

	@Test
	void filesUploadedToTheScreensFileWidgetBecomeTheAttachment() throws Exception {
		IWorkflowInstance request = instance("PurchaseRequest_1.0", "scr_quin", "Subject", "Printer");
		Screen quin = new Screen("scr_quin");
		String page = quin.open(request);
		assertTrue(page.contains("data-navigator-id=\"rootNavigator\"") && page.contains("<div class=\"upload\" data-widget-id=\"Quote\"></div>"), page);
		for (String name : List.of("first.txt", "offer.txt")) {
			// The GET answers JSON, and the regex keeps the last quoted value after a ':' as the
			// identifier.
			String identifier = quin.upload("fileName=" + name, null).body().replaceAll(".*:\"(.*)\".*", "$1");
			for (int chunk = 1; chunk <= 2; chunk++) {
				// Two chunks, each answered 201, whose contents are "name chunk;".
				assertEquals(201, quin.upload("navigatorId=rootNavigator&widgetId=Quote&resumableIdentifier=" + identifier + "&resumableFilename=" + name
						+ "&resumableTotalChunks=2&resumableChunkNumber=" + chunk, name + " " + chunk + ";").statusCode());
			}
			// A save follows each file. The second file replaces the first, so one attachment
			// holds offer.txt's chunks in order.
			assertTrue(quin.post(browser(page, "click=save")).contains("LG_SAVE_OK"));
		}
		List<?> quote = (List<?>) stored(request).getValue("Quote");
		assertEquals(1, quote.size());
		assertEquals("offer.txt", ((DBFile) quote.get(0)).getName());
		assertEquals("offer.txt 1;offer.txt 2;", new String(((DBFile) quote.get(0)).getContent(), StandardCharsets.UTF_8));
		quin.post("click=close");
		assertTrue(quin.open(request).contains("<label>Quote</label> <span class=\"value\">offer.txt</span>"));

		// An Offer workflow is loaded inline; its Scan field accepts the pdf extension only.
		VDPManagers.getWorkflowManager().loadDefinitions(new ByteArrayInputStream(("<catalogs><catalog name=\"Offers\" label=\"Offers\" type=\"1\"><workflow container=\"Offer\" "
				+ "name=\"Offer_1.0\" label=\"Offer\"><property name=\"Scan\" label=\"Scan\" type=\"attachment\"/><task name=\"Write\" label=\"Write\"/><form name=\"MAIN_DOCUMENT_Edit\">"
				+ "<section name=\"main\" label=\"Offer\"><field property=\"Scan\" extensions=\"pdf\"/></section></form></workflow></catalog></catalogs>").getBytes(StandardCharsets.UTF_8)));
		quin.open(instance("Offer_1.0", "scr_quin"));
		// A .txt chunk for that field gets 400.
		assertEquals(400, quin.upload("navigatorId=rootNavigator&widgetId=Scan&resumableIdentifier=scan1&resumableFilename=scan.txt&resumableTotalChunks=1&resumableChunkNumber=1", "x")
				.statusCode());
	}
}
