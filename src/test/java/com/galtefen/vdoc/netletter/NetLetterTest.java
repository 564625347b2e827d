/*
 * Sends a newsletter through the mail queue to a GreenMail SMTP server, then follows the link in
 * the mail to the anonymous display page. start() points mail.smtp.port at GreenMail, and stop()
 * restores the port configured before. Each test creates and saves a sysadmin instance of the
 * NetLetter_1.0 workflow with the given subject and UTF-8 content.
 */
package com.galtefen.vdoc.netletter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.netletter.utils.NetLetterHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The newsletter (029): sent through the portal module's mail queue to the SMTP server, read anonymously on its link.
 */
public class NetLetterTest {

	static GreenMail smtp;

	static String configuredPort;

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		// dynamicPort() takes a free port, read back once the server has started.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// Kept so that stop() can put the original port back.
		configuredPort = ConfigurationHelper.getString("mail.smtp.port");
		ConfigurationHelper.getConfiguration().setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterAll
	static void stop() {
		ConfigurationHelper.getConfiguration().setProperty("mail.smtp.port", configuredPort);
		smtp.stop();
	}

	@Test
	void sendAndReadOnline() throws Exception {
		IWorkflowInstance netLetter = netLetter("News <10>", "<p>Spring offer: <img src=\"images/offer.png\"></p>");
		NetLetterHelper.sendMail(netLetter, "reader10@netletter.test");

		// Waits up to 5000 ms for one message.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessagesForDomain("netletter.test")[0];
		assertEquals("News <10>", mail.getSubject());
		assertEquals("reader10@netletter.test", mail.getAllRecipients()[0].toString());
		// Undoes quoted-printable soft line breaks ("=" at a line end) and the "=3D" escape so
		// that the link and image can be matched as plain text; other =XX escapes are left as they
		// are.
		String body = GreenMailUtil.getBody(mail).replaceAll("=\r?\n", "").replace("=3D", "=");
		// Captures the id parameter, which the display page decrypts.
		Matcher link = Pattern.compile("href=\"[^\"]*/navigation\\?Controller=com.galtefen.vdoc.netletter.controllers.DisplayNetLetter&id=([^&\"]+)&AllowAnonymous=true\"").matcher(body);
		assertTrue(link.find(), body);
		// The relative image source is prefixed with MAIL_BASE_URL.
		assertTrue(body.contains("<img src=\"" + ConfigurationHelper.getString("MAIL_BASE_URL") + "images/offer.png\">"), body);

		String page = "/vdoc/navigation?Controller=com.galtefen.vdoc.netletter.controllers.DisplayNetLetter&AllowAnonymous=true&id=";
		String[] online = TestServer.call("GET", page + link.group(1), null);
		assertEquals("200", online[0]);
		// The title is HTML-escaped: "News <10>" becomes "News &lt;10&gt;".
		assertTrue(online[1].startsWith("<html><head><title>News &lt;10&gt;</title></head>"), online[1]);
		assertTrue(online[1].contains("Spring offer:"), online[1]);

		String id = link.group(1);
		// The last character always changes: a trailing A becomes B and anything else becomes A.
		// Both this id and one never encrypted are refused with the decryption error.
		String tampered = id.substring(0, id.length() - 1) + (id.endsWith("A") ? "B" : "A");
		assertTrue(TestServer.call("GET", page + tampered, null)[1].startsWith("Fail to decrypt NetLetter Id"));
		assertTrue(TestServer.call("GET", page + "not%20encrypted", null)[1].startsWith("Fail to decrypt NetLetter Id"));
	}

	@Test
	void pageKeepsCharactersOutsideLatin1() throws Exception {
		// The em dash and the euro sign lie outside Latin-1, and both must reach the page
		// unchanged.
		IWorkflowInstance netLetter = netLetter("Prices — spring", "<p>12 € — all week</p>");
		String url = NetLetterHelper.getNetLetterUrl(netLetter);
		// Keeps the URL from "navigation?" onward and puts it under /vdoc/ on the test server.
		String page = TestServer.call("GET", "/vdoc/" + url.substring(url.indexOf("navigation?")), null)[1];
		assertTrue(page.contains("<title>Prices — spring</title>") && page.contains("<p>12 € — all week</p>"), page);
	}

	/** a newsletter of sysadmin's with the subject and content */
	private static IWorkflowInstance netLetter(String subject, String content) throws Exception {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		try {
			IContext context = workflowModule.getContextByLogin("sysadmin");
			IWorkflowInstance netLetter = workflowModule.createWorkflowInstance(context, workflowModule.getWorkflow(context, "NetLetter_1.0"), null);
			netLetter.setValue("VDPG_Subject", subject);
			// The content field takes bytes, encoded as UTF-8 here.
			netLetter.setValue("VDPG_NetLetterContent", content.getBytes(StandardCharsets.UTF_8));
			netLetter.save();
			return netLetter;
		} finally {
			// The module is released in finally, even if creating or saving fails.
			Modules.releaseModule(workflowModule);
		}
	}
}
