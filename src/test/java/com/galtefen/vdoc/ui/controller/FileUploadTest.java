/*
 * Tests the resumable upload controller against file widgets registered on a navigator held in a
 * static field. openNavigator registers the widgets, posts a script to the script controller that
 * binds this navigator to the HTTP session under the id nav10, and keeps the session cookie.
 * connect and chunk send that cookie, so every chunk reaches the same session and navigator. A GET
 * with a file name first gets an upload identifier; chunks posted with it in any order end up as
 * one file on the widget.
 */
package com.galtefen.vdoc.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The resumable upload controller (042) on a file widget of the session's navigator.
 */
public class FileUploadTest {

	/**
	 * Public and static so the posted script can reach it by class name through Packages.
	 */
	public static final Navigator NAVIGATOR = new Navigator();

	/**
	 * Widget upload10, whose files the tests read after posting chunks to it.
	 */
	static final FileInputComponent UPLOAD = new FileInputComponent("upload10");

	static final String CONTROLLER = "/vdoc/navigation?Controller=com.galtefen.vdoc.ui.controller.FileUploadController";

	static String cookie;

	@BeforeAll
	static void openNavigator() throws Exception {
		NAVIGATOR.registerWidget(UPLOAD);
		// pdfOnly is built with pdf as second argument; in refusals, a.txt posted to it is
		// answered 400.
		NAVIGATOR.registerWidget(new FileInputComponent("pdfOnly", "pdf"));
		HttpURLConnection connection = connect("/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.ScriptController", "POST");
		// Basic credentials for sysadmin, UTF-8 encoded then Base64.
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:sysadmin".getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("Content-Type", "application/javascript");
		connection.setDoOutput(true);
		// onScriptHook takes the current request's scope and session and calls
		// Controller.setNavigator with the id nav10 and NAVIGATOR.
		connection.getOutputStream().write(("function onScriptHook() { var ec = Packages.com.galtefen.easysite.ui.servlets.EzsToken.getSiteModule().getExecutionContext();"
				+ " Packages.com.galtefen.vdp.ui.framework.foundation.Controller.setNavigator(ec.getRequest().getScope(), ec.getRequest().getSession(), 'nav10',"
				+ " Packages.com.galtefen.vdoc.ui.controller.FileUploadTest.NAVIGATOR); }").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, connection.getResponseCode());
		// Only the name=value part before the first semicolon is kept, which is the form the
		// Cookie header sends back.
		cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
	}

	static HttpURLConnection connect(String path, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.get().getPort() + path).openConnection();
		connection.setRequestMethod(method);
		// cookie is still null during openNavigator's own request, so that request goes out
		// without one.
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		return connection;
	}

	/** status and body of a chunk posted in the session */
	static String[] chunk(String query, String content) throws Exception {
		HttpURLConnection connection = connect(CONTROLLER + "&" + query, "POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setDoOutput(true);
		connection.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
		int status = connection.getResponseCode();
		// Error bodies come from getErrorStream, which may be null; the body is then empty.
		byte[] body = status < 400 ? connection.getInputStream().readAllBytes() : connection.getErrorStream() == null ? new byte[0] : connection.getErrorStream().readAllBytes();
		return new String[] { String.valueOf(status), new String(body, StandardCharsets.UTF_8) };
	}

	@Test
	void threeChunksMakeOneFile() throws Exception {
		HttpURLConnection connection = connect(CONTROLLER + "&fileName=report%2010.txt", "GET");
		assertEquals(200, connection.getResponseCode());
		String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// In the identifier, the space and dot of "report 10.txt" appear as M, followed by 36
		// characters that are hex digits or M.
		assertTrue(answer.matches("\\{\"uniqueIdentifier\":\"reportM10Mtxt[0-9a-fM]{36}\"\\}"), answer);
		// Keeps the text between the last colon and quote pair and the closing quote, that is, the
		// identifier's value.
		String identifier = answer.replaceAll(".*:\"(.*)\".*", "$1");

		String query = "navigatorId=nav10&widgetId=upload10&resumableIdentifier=" + identifier + "&resumableFilename=report.txt&resumableTotalChunks=3";
		// Chunks are posted out of order (1, 3, 2) and each is answered 201; the file still joins
		// them in chunk-number order.
		for (int number : new int[] { 1, 3, 2 }) {
			assertEquals("201", chunk(query + "&resumableChunkNumber=" + number, "part " + number + ";")[0]);
		}
		assertEquals(1, UPLOAD.getFiles().size());
		assertEquals("report.txt", UPLOAD.getFiles().get(0).getFileName());
		assertEquals("part 1;part 2;part 3;", Files.readString(UPLOAD.getFiles().get(0).getFile().toPath()));
		Files.delete(UPLOAD.getFiles().get(0).getFile().toPath());
	}

	@Test
	void refusals() throws Exception {
		String query = "resumableIdentifier=refused10&resumableFilename=a.txt&resumableTotalChunks=1&resumableChunkNumber=1";
		// An unknown widget gives 500, an unknown navigator 404, a type the widget refuses 400,
		// the identifier .. gives 400, a chunk number above the total 400, and PUT 405; none of
		// them leaves a.txt on the widget.
		assertEquals("500", chunk("navigatorId=nav10&widgetId=none&" + query, "x")[0]);
		assertEquals("404", chunk("navigatorId=none&widgetId=upload10&" + query, "x")[0]);
		assertEquals("400", chunk("navigatorId=nav10&widgetId=pdfOnly&" + query, "x")[0]);
		assertEquals("400", chunk("navigatorId=nav10&widgetId=upload10&resumableIdentifier=..&resumableFilename=a.txt&resumableTotalChunks=1&resumableChunkNumber=1", "x")[0]);
		assertEquals("400", chunk("navigatorId=nav10&widgetId=upload10&resumableIdentifier=r10&resumableFilename=a.txt&resumableTotalChunks=1&resumableChunkNumber=2", "x")[0]);
		assertEquals(405, connect(CONTROLLER, "PUT").getResponseCode());
		assertEquals(0, UPLOAD.getFiles().stream().filter(file -> file.getFileName().equals("a.txt")).count());
	}
}
