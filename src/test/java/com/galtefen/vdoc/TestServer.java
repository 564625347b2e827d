/*
 * get builds the configuration once, under the class lock, and then starts the server. Every
 * folder the program writes to is placed under one new temporary directory, and two packaging XML
 * files are copied into its storage/packaging folder. Later calls return the same started
 * instance. call goes through get, so a test may use it before anything else.
 */
package com.galtefen.vdoc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The program started once for all tests: free port, H2 in memory, folders in a temporary directory.
 */
public class TestServer {

	private static VDocServer server;

	/**
	 * Set by the first get, so it stays null until the server has been started.
	 */
	public static Path dataDir;

	public static synchronized VDocServer get() throws Exception {
		// Lazy start: only the first caller creates the folders and the server. Files.copy would
		// fail on a second run because its targets already exist.
		if (server == null) {
			dataDir = Files.createTempDirectory("vdoc-test");
			Properties configuration = VDocServer.readConfiguration(null);
			// Port 0 lets the system pick a free port, so call reads the actual one from getPort.
			configuration.setProperty("vdoc.http.port", "0");
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive for the whole JVM, even when
			// every connection has closed.
			configuration.setProperty("vdoc.datasource.url", "jdbc:h2:mem:{name};DB_CLOSE_DELAY=-1");
			configuration.setProperty("vdoc.upload.dir", dataDir.resolve("upload").toString());
			configuration.setProperty("vdoc.files.dir", dataDir.resolve("files").toString());
			configuration.setProperty("services.WebdriveService.contentstore.path",
					dataDir.resolve("webdrive/contentstore").toString());
			configuration.setProperty("vdoc.storage.web.custom.folder", dataDir.resolve("custom").toString());
			Path packaging = Files.createDirectories(dataDir.resolve("storage/packaging"));
			// The sources are resolved against the working directory, so the tests must run from
			// the project root.
			Files.copy(Path.of("src/main/storage/packaging/vdoc.xml"), packaging.resolve("vdoc.xml"));
			Files.copy(Path.of("src/test/resources/packaging/fax.xml"), packaging.resolve("fax.xml"));
			// The web folder is the storage directory, the parent of packaging, so the copied
			// files sit in its packaging subfolder.
			configuration.setProperty("vdoc.storage.web.folder", packaging.getParent().toString());
			configuration.setProperty("vdoc.temp.dir", dataDir.resolve("temp").toString());
			configuration.setProperty("index.system.path", dataDir.resolve("index").toString());
			server = new VDocServer(configuration);
			server.start();
		}
		return server;
	}

	/** status code and body of an HTTP call to the started program */
	public static String[] call(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + get().getPort() + path)
				.openConnection();
		connection.setRequestMethod(method);
		// A body is written only when one is given, so a null body sends the request without
		// output.
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the status.
		int status = connection.getResponseCode();
		// From 400 up, the text is in the error stream. That stream may be null, which gives an
		// empty body.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String[] { String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		} catch (IOException e) {
			// A body that can't be read still returns the status, with an empty text.
			return new String[] { String.valueOf(status), "" };
		}
	}
}
