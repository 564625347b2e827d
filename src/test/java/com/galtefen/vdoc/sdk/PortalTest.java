/*
 * Drives the SDK's HTTP entry points, logins and portal module against the started test server.
 * start creates the organization Portal and the user pjones with password secret. call is the
 * shared HTTP client, also used by LibraryTest and LuceneIndexTest, and script wraps JavaScript
 * for the script controller. The login tests build servlet requests from dynamic proxies backed by
 * a map, so JaasSecurityHandler runs without a servlet container. Module handles taken from
 * Modules are released in finally blocks.
 */
package com.galtefen.vdoc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sso.domain.SsoDomain;
import com.galtefen.vdoc.update.IUpdateServiceExtension;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdp.utils.ReportCollector;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.turbine.services.security.UserAccount;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK's HTTP entries (script controller, flow commands), logins and portal module, in the started program.
 */
public class PortalTest {

	/**
	 * Script controller entry; its bodies start with "success", "failure" or "error", as asserted
	 * below.
	 */
	static final String SCRIPT = "/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ScriptController";

	/**
	 * Flow entry of the portal.authenticate command, which answers with a token.
	 */
	static final String FLOW = "/vdoc/navigation/flow?cmd=portal.authenticate";

	static IContext sysadminContext;

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
		Organization organization = new Organization();
		organization.setName("Portal");
		organization.save(sysadminContext);
		User user = new User("pjones");
		user.setLastName("Jones");
		user.setOrganization(organization);
		user.save(sysadminContext);
		user.setPassword("secret");
		user.save(sysadminContext);
	}

	/** status and body of a call with Basic credentials (login:password, or none) */
	public static String[] call(String path, String credentials, String contentType, String body) throws Exception {
		// Opens a POST to the test server's own port. Credentials, when given, are sent as a Basic
		// header encoded in Base64 from their UTF-8 bytes.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.get().getPort() + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contentType);
		if (credentials != null) {
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		int status = connection.getResponseCode();
		// For status 400 and above, HttpURLConnection.getInputStream throws, so the body is read
		// from the error stream instead.
		byte[] answer = (status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
		// Returns {status, body}, with the body decoded as UTF-8.
		return new String[] { String.valueOf(status), new String(answer, StandardCharsets.UTF_8) };
	}

	static String[] script(String credentials, String code) throws Exception {
		// Wraps the code in a function named onScriptHook, the form in which it is posted to the
		// controller.
		return call(SCRIPT, credentials, "application/javascript", "function onScriptHook() {\n" + code + "\n}");
	}

	@Test
	void sysadminRunsAScript() throws Exception {
		String[] result = script("sysadmin:sysadmin", "var d = Packages.com.galtefen.vdoc.directory.domain;"
				+ " var ctx = Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getSysadminContext();"
				+ " var o = new d.Organization(); o.setName('Scripted'); o.save(ctx);"
				+ " var u = new d.User('scripted'); u.setLastName('Script'); u.setOrganization(o); u.save(ctx);");
		// The script's saves are then visible to the test through the directory manager.
		assertEquals("200", result[0]);
		assertEquals("success Java script executed.", result[1]);
		User user = VDocManagers.getDirectoryManager().getUserByLogin("scripted");
		assertEquals("Scripted", user.getOrganization().getName());
	}

	@Test
	void scriptsOfOthersAreRefused() throws Exception {
		// Scripts need sysadmin: another user and no credentials both get "failure Access
		// restricted" as the body. A wrong sysadmin password gets 401, and an exception thrown by
		// the script gets an "error " body.
		assertEquals("failure Access restricted", script("pjones:secret", "")[1]);
		assertEquals("failure Access restricted", script(null, "")[1]);
		String[] badPassword = script("sysadmin:wrong", "");
		assertEquals("401", badPassword[0]);
		assertEquals("failure Login or password incorrect", badPassword[1]);
		assertTrue(script("sysadmin:sysadmin", "throw 'broken';")[1].startsWith("error "));
	}

	@Test
	void aTransactionThatAFailingScriptLeftOpenIsRolledBack() throws Exception {
		// Each run saves an organization named by NAME, then appends the server thread's name
		// between spaces to the system property of that name. The spaces keep one thread name from
		// matching inside a longer name that starts with it.
		String save = " var o = new Packages.com.galtefen.vdoc.directory.domain.Organization(); o.setName(NAME);"
				+ " o.save(Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getSysadminContext());"
				+ " var s = java.lang.System; s.setProperty(NAME, s.getProperty(NAME, '') + ' ' + java.lang.Thread.currentThread().getName() + ' ');";
		// failing scripts, each followed by a save made only on a thread where one of them ran; read from the test's thread
		for (int i = 0; i < 100 && System.getProperty("AfterLeftOpen") == null; i++) {
			// Opens a transaction, saves a LeftOpen organization and throws with the transaction
			// still open.
			assertTrue(script("sysadmin:sysadmin", "Packages.com.galtefen.vdoc.core.helpers.TransactionHelper.beginTransaction();"
					+ save.replace("NAME", "'LeftOpen'") + " throw 'boom';")[1].startsWith("error "));
			// This second script saves only when it lands on a thread recorded in LeftOpen. The
			// loop therefore repeats, up to 100 times, until a script has run on a thread that a
			// failing script used.
			script("sysadmin:sysadmin", "if (java.lang.System.getProperty('LeftOpen').contains(' ' + java.lang.Thread.currentThread().getName() + ' ')) {"
					+ save.replace("NAME", "'AfterLeftOpen'") + " }");
		}
		assertNotNull(System.getProperty("AfterLeftOpen"));
		// Only AfterLeftOpen exists: every LeftOpen save was rolled back, while the save made
		// later on such a thread was kept.
		assertEquals("[AfterLeftOpen]", VDocManagers.getCoreManager().executeQuery(null,
				"select o.name from OrganizationEntity o where o.name like '%LeftOpen' order by o.id", null).toString());
	}

	@Test
	void tokenLogin() throws Exception {
		// An XML authenticate command with a timeout returns a 64-character token.
		String[] xml = call(FLOW, null, "text/xml", "<command-input><header login=\"pjones\" password=\"secret\" timeout=\"5\"/></command-input>");
		assertEquals("200", xml[0]);
		String token = xml[1].replaceAll("(?s).*<token>(.*)</token>.*", "$1");
		assertEquals(64, token.length(), xml[1]);
		// With flowMode=JSON the same command is written as JSON, its attributes prefixed with @,
		// and is answered as JSON.
		String[] json = call(FLOW + "&flowMode=JSON", null, "application/json",
				"{\"command-input\":{\"header\":{\"@login\":\"pjones\",\"@password\":\"secret\"}}}");
		assertTrue(json[1].startsWith("{\"command-output\":"), json[1]);

		IPortalModule portal = Modules.getPortalModule();
		try {
			assertEquals("pjones", portal.verifyToken(token).getLogin());
			User user = VDocManagers.getDirectoryManager().getUserByLogin("pjones");
			// A key generated with a date one second in the past is refused: verifyToken returns
			// null rather than a user.
			String expired = portal.generateAuthenticationKey(user, new Date(System.currentTimeMillis() - 1000), "127.0.0.1");
			assertNull(portal.verifyToken(expired));
		} finally {
			Modules.releaseModule(portal);
		}
	}

	@Test
	void tokenLoginRefusals() throws Exception {
		String[] wrong = call(FLOW, null, "text/xml", "<command-input><header login=\"pjones\" password=\"bad\"/></command-input>");
		assertEquals("<error>Login or password incorrect</error>", wrong[1]);
		User user = VDocManagers.getDirectoryManager().getUserByLogin("pjones");
		// A password validity of 30 with a last change 60 days ago makes the correct password
		// answer password_expired. 60L keeps the product in long, since 60*24*3600*1000 is
		// 5184000000, beyond int's range.
		ConfigurationHelper.getConfiguration().setProperty("com.galtefen.directory.password.validity", "30");
		try {
			user.setLastPasswordUpdate(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
			user.save(sysadminContext);
			assertEquals("<error>password_expired</error>",
					call(FLOW, null, "text/xml", "<command-input><header login=\"pjones\" password=\"secret\"/></command-input>")[1]);
		} finally {
			// Sets the validity back to 0 for the other tests, even when the assertion fails.
			ConfigurationHelper.getConfiguration().setProperty("com.galtefen.directory.password.validity", "0");
		}
	}

	/** an HTTP request with the parameters login and password, over a session kept in the map */
	static HttpServletRequest request(String login, String password, Map<String, Object> session) {
		// The session proxy keeps attributes in the given map, so the test can inspect what login
		// and logout stored. invalidate clears the map and marks it with invalidated=true.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(PortalTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getAttribute" -> session.get(args[0]);
					case "setAttribute" -> session.put((String) args[0], args[1]);
					case "removeAttribute" -> session.remove(args[0]);
					case "getAttributeNames" -> Collections.enumeration(new ArrayList<String>(session.keySet()));
					case "invalidate" -> { session.clear(); session.put("invalidated", true); yield null; }
					case "getId" -> "session";
					// Any other method returns null, which suits only methods with object return
					// types; calling a proxied method that returns a primitive would throw
					// NullPointerException.
					default -> null;
				});
		return (HttpServletRequest) Proxy.newProxyInstance(PortalTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> switch (method.getName()) {
					// Only the login and password parameters are answered, and every call returns
					// the same session and the address 127.0.0.1.
					case "getParameter" -> "login".equals(args[0]) ? login : "password".equals(args[0]) ? password : null;
					case "getSession" -> httpSession;
					case "getRemoteAddr" -> "127.0.0.1";
					default -> null;
				});
	}

	@Test
	void sdkAndRestLoginAndLogout() {
		Map<String, Object> session = new HashMap<String, Object>();
		HttpServletRequest request = request("pjones", "secret", session);
		// SDK login keeps the account in the session under portalUserAccount and gives the current
		// JAAS subject principals.
		UserAccount account = JaasSecurityHandler.doSdkLogin(request);
		assertEquals("pjones", account.getLogin());
		assertTrue(account.isLoggedIn());
		assertEquals(account, session.get("portalUserAccount"));
		assertFalse(JaasSecurityHandler.getCurrentSubject().getPrincipals().isEmpty());
		// Logout invalidates the session, which empties the map.
		JaasSecurityHandler.doLogout(request, null);
		assertEquals(true, session.get("invalidated"));
		assertNull(session.get("portalUserAccount"));

		// A bad password through SDK login yields an anonymous account. REST login yields
		// anonymous only when no credentials are sent, and throws on a bad password.
		assertTrue(JaasSecurityHandler.doSdkLogin(request("pjones", "bad", new HashMap<String, Object>())).isAnonymous());
		assertEquals("pjones", JaasSecurityHandler.doRestLogin(request("pjones", "secret", new HashMap<String, Object>())).getLogin());
		assertTrue(JaasSecurityHandler.doRestLogin(request(null, null, new HashMap<String, Object>())).isAnonymous());
		assertThrowsSecurity(() -> JaasSecurityHandler.doRestLogin(request("pjones", "bad", new HashMap<String, Object>())));
	}

	/**
	 * Runs the login and passes only when it throws the DAO SecurityException with the
	 * incorrect-credentials message. Any other exception propagates, and no exception fails the
	 * test.
	 */
	static void assertThrowsSecurity(Runnable login) {
		try {
			login.run();
		} catch (com.galtefen.dao.security.SecurityException e) {
			assertEquals("Login or password incorrect", e.getMessage());
			return;
		}
		throw new AssertionError("the login was not refused");
	}

	/** an update task run by executeTask: reports its parameters */
	public static class ReportingTask implements IUpdateServiceExtension {
		public void run(Properties properties, Map<String, String> parameters, ReportCollector report) {
			// Writes one info line naming the organization parameter, which the script below looks
			// for in the report as "INFO organization Portal".
			report.addInfo("organization " + parameters.get("organization"));
		}
	}

	@Test
	void portalModuleFromAScript() throws Exception {
		// In one script, creates and saves a mailing list for Portal and runs ReportingTask
		// through executeTask, throwing unless the report holds its line. It then sends a MIME
		// message and releases the module.
		String[] result = script("sysadmin:sysadmin", "var portal = Packages.com.galtefen.vdoc.sdk.Modules.getPortalModule();"
				+ " var ctx = portal.getSysadminContext();"
				+ " var org = Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getUserByLogin('pjones').getOrganization();"
				+ " portal.createMailingList(ctx, org, 'news', 'News', 1).save(ctx);"
				+ " var parameters = new java.util.HashMap(); parameters.put('organization', org.getName());"
				+ " var report = portal.executeTask(Packages.com.galtefen.vdoc.sdk.PortalTest.ReportingTask, parameters);"
				+ " if (String(report).indexOf('INFO organization Portal') < 0) throw 'report: ' + report;"
				+ " var message = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()));"
				+ " message.setSubject('Scripted news'); message.setText('Hello');"
				+ " portal.send(message); Packages.com.galtefen.vdoc.sdk.Modules.releaseModule(portal);");
		assertEquals("success Java script executed.", result[1]);
		IPortalModule portal = Modules.getPortalModule();
		try {
			assertNotNull(portal.getMailingList(sysadminContext, "news", 1));
		} finally {
			Modules.releaseModule(portal);
		}
		// The sent message is found in MailHelper's queue by subject; getSubject can throw
		// MessagingException, which counts as no match.
		assertTrue(MailHelper.getQueuedMails().stream().anyMatch(m -> {
			try {
				return "Scripted news".equals(m.getMessage().getSubject());
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	void ssoDomainsOfAnOrganization() throws Exception {
		Organization portal = VDocManagers.getDirectoryManager().getUserByLogin("pjones").getOrganization();
		Organization other = new Organization();
		other.setName("Elsewhere");
		other.save(sysadminContext);
		IPortalModule module = Modules.getPortalModule();
		try {
			((SsoDomain) module.createSsoDomain(sysadminContext, portal, "intranet", "Intranet", "http://intranet.example.com", "/login", "POST")).save();
			((SsoDomain) module.createSsoDomain(sysadminContext, other, "webmail", "Webmail", "http://mail.example.com", "/login", "BASIC")).save();
			// Each domain belongs to its own organization, so listing Portal's domains yields only
			// intranet, not Elsewhere's webmail.
			assertEquals(List.of("intranet"), module.getSsoDomains(sysadminContext, portal).stream().map(domain -> ((SsoDomain) domain).getName()).toList());
		} finally {
			Modules.releaseModule(module);
		}
	}
}
