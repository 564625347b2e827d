/*
 * Calls the readiness endpoint /vdoc/health/ready and reads its JSON: the overall status, five
 * named checks, the pool data of three datasources, the upload folder and the content store. The
 * second test deletes the upload folder to get a 503 with DOWN, while the datasource checks stay
 * UP. The folder is recreated in finally.
 */
package com.galtefen.vdoc.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

class ReadinessTest {

	/**
	 * First entry of "checks" with that name; orElseThrow fails the test with
	 * NoSuchElementException when none exists.
	 */
	private static JsonObject check(JsonObject answer, String name) {
		return answer.getJsonArray("checks").getValuesAs(JsonObject.class).stream()
				.filter(check -> name.equals(check.getString("name"))).findFirst().orElseThrow();
	}

	@Test
	void everyCheckIsUpAfterTheStart() throws Exception {
		String[] response = TestServer.call("GET", "/vdoc/health/ready", null);
		assertEquals("200", response[0], response[1]);
		JsonObject answer = Json.createReader(new StringReader(response[1])).readObject();
		assertEquals("UP", answer.getString("status"));
		// Five checks: the three datasources, the upload folder and the content store.
		assertEquals(5, answer.getJsonArray("checks").size());
		for (String datasource : new String[] { "vdoc-ds", "vdochistory-ds", "vdoc-jdo" }) {
			JsonObject check = check(answer, datasource);
			assertEquals("UP", check.getString("status"));
			assertEquals(20, check.getJsonObject("data").getInt("pool-size"));
			assertTrue(check.getJsonObject("data").containsKey("pool-in-use"));
		}
		JsonObject upload = check(answer, "upload").getJsonObject("data");
		assertTrue(upload.getBoolean("exist") && upload.getBoolean("readable") && upload.getBoolean("writable"));
		assertTrue(upload.getJsonNumber("total-size").longValue() > 0);
		assertEquals("UP", check(answer, "contentStore").getString("status"));
	}

	@Test
	void aMissingUploadFolderIsDown() throws Exception {
		// The server and its data directory must exist before the folder is deleted. Files.delete
		// throws DirectoryNotEmptyException if the folder holds anything.
		TestServer.get();
		Path upload = TestServer.dataDir.resolve("upload");
		Files.delete(upload);
		try {
			String[] response = TestServer.call("GET", "/vdoc/health/ready", null);
			assertEquals("503", response[0]);
			JsonObject answer = Json.createReader(new StringReader(response[1])).readObject();
			assertEquals("DOWN", answer.getString("status"));
			JsonObject check = check(answer, "upload");
			assertEquals("DOWN", check.getString("status"));
			assertEquals(false, check.getJsonObject("data").getBoolean("exist"));
			assertEquals("UP", check(answer, "vdoc-ds").getString("status"));
		} finally {
			// Recreated even when an assertion fails, so later tests still find the folder.
			Files.createDirectories(upload);
		}
	}
}
