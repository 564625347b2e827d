/*
 * Exercises the REST file endpoints and the property converters on the running server. start logs
 * in as sysadmin through the portal command flow, keeps the returned token, and loads the resource
 * definition of the shipped purchase request workflow, whose properties choose the converters.
 * http sends one request to the v2 API, with the token header and a single multipart file part
 * when given, and returns status, content type and body. The upload test passes the returned guid
 * through the file converter to get a stored file and its download reference, then fetches the
 * content back.
 */
package com.galtefen.vdoc.services.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.dto.file.FileRefDTO;
import com.galtefen.vdoc.exceptions.ConflictRestException;
import com.galtefen.vdoc.mapper.converters.base.AbstractConverter;
import com.galtefen.vdoc.mapper.converters.properties.PropertyRestConverter;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.PortalTest;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * REST files (007) and the property converters (028), in the started program.
 */
public class FileRestTest {

	/**
	 * Session token from the authenticate answer, sent as X-AUTHENTICATION-KEY by the calls that
	 * must be logged in.
	 */
	static String token;

	/**
	 * Resource definition of PurchaseRequest_1.0; its properties, such as Quote, Amount and
	 * DeliveryDate, select the converters under test.
	 */
	static ResourceDefinition purchase;

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		IContext sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
		String[] answer = PortalTest.call("/vdoc/navigation/flow?cmd=portal.authenticate", null, "text/xml",
				"<command-input><header login=\"sysadmin\" password=\"sysadmin\"/></command-input>");
		// The token is the text between the first pair of token tags; assertTrue shows the whole
		// answer when the login returns none.
		Matcher matcher = Pattern.compile("<token>(.*)</token>").matcher(answer[1]);
		assertTrue(matcher.find(), answer[1]);
		token = matcher.group(1);
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		try {
			purchase = ((Workflow) workflowModule.getWorkflow(sysadmin, "PurchaseRequest_1.0")).getResourceDefinition();
		} finally {
			// Released in finally, so the module is released even when getWorkflow or the cast
			// throws.
			Modules.releaseModule(workflowModule);
		}
	}

	/** status, content type and body of a call with the token header, when given */
	static String[] http(String method, String path, String token, String body) throws Exception {
		// Every path is resolved under /vdoc/api/v2 on the test server's port at the loopback
		// address.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.get().getPort() + "/vdoc/api/v2" + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("X-AUTHENTICATION-KEY", token);
		}
		if (body != null) {
			// The body is wrapped as one form part named file, with filename quote.txt, between XB
			// boundary lines, and sent as UTF-8.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
			connection.setDoOutput(true);
			connection.getOutputStream().write(("--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"quote.txt\"\r\n"
					+ "Content-Type: text/plain\r\n\r\n" + body + "\r\n--XB--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		// For status 400 or above the body is left empty, because HttpURLConnection throws an
		// IOException from getInputStream for error codes.
		byte[] answer = status < 400 ? connection.getInputStream().readAllBytes() : new byte[0];
		return new String[] { String.valueOf(status), connection.getContentType(), new String(answer, StandardCharsets.UTF_8) };
	}

	@Test
	void uploadStoreAndDownload() throws Exception {
		String[] upload = http("POST", "/files", token, "Three printers, 1250.50");
		assertEquals("200", upload[0]);
		// The answer must be exactly the guid, starting with frs_ and ending in .txt, plus the
		// original file name; group 1 holds the guid.
		Matcher matcher = Pattern.compile("\\{\"guid\":\"(frs_[^\"]+\\.txt)\",\"fileName\":\"quote.txt\"\\}").matcher(upload[2]);
		assertTrue(matcher.matches(), upload[2]);

		Property quote = purchase.getProperty("Quote");
		AbstractConverter converter = VDocManagers.get(PropertyRestConverter.class).findConverter(quote);
		// convertFromDTO turns the guid and name map into a DBFile, which is saved before
		// convertToDTO so the reference is built from a stored file.
		DBFile file = (DBFile) converter.convertFromDTO(quote, Map.of("guid", matcher.group(1), "fileName", "quote.txt"));
		file.save(VDocManagers.getDirectoryManager().getSysadminContext());
		FileRefDTO ref = (FileRefDTO) converter.convertToDTO(quote, file);
		assertEquals("quote.txt", ref.getName());

		// Fetched without a token: the reference alone returns the content as text/plain.
		String[] download = http("GET", "/files/" + ref.getDownloadReference(), null, null);
		assertEquals("200", download[0]);
		assertTrue(download[1].startsWith("text/plain"), download[1]);
		assertEquals("Three printers, 1250.50", download[2]);
	}

	@Test
	void refusals() throws Exception {
		// Uploads without a token or with an unknown one get 403; unknown references get 404, and
		// a plain numeric identifier gets 401 even with a valid token.
		assertEquals("403", http("POST", "/files", null, "anonymous")[0]);
		assertEquals("403", http("POST", "/files", "not-a-token", "unknown token")[0]);
		assertEquals("404", http("GET", "/files/999999:none", token, null)[0]);
		assertEquals("404", http("GET", "/files/reference", token, null)[0]);
		assertEquals("401", http("GET", "/files/1", token, null)[0]);

		Property quote = purchase.getProperty("Quote");
		AbstractConverter converter = VDocManagers.get(PropertyRestConverter.class).findConverter(quote);
		// The file converter throws ConflictRestException for a guid that names no upload, for an
		// empty file name and for a map without a guid; the first case also shows that the
		// exception carries status 409.
		assertEquals(409, assertThrows(ConflictRestException.class,
				() -> converter.convertFromDTO(quote, Map.of("guid", "frs_missing.txt", "fileName", "a.txt"))).getResponse().getStatus());
		assertThrows(ConflictRestException.class, () -> converter.convertFromDTO(quote, Map.of("guid", "frs_missing.txt", "fileName", "")));
		assertThrows(ConflictRestException.class, () -> converter.convertFromDTO(quote, Map.of("id", "one")));
	}

	@Test
	void convertersByForeignKeyAndTypeCode() throws Exception {
		PropertyRestConverter converters = VDocManagers.get(PropertyRestConverter.class);
		// Expected converter per property of the purchase definition, compared by simple class
		// name.
		Map<String, String> expected = Map.of("Subject", "DefaultPropertyConverter", "Amount", "BigDecimalPropertyConverter", "DeliveryDate",
				"DatePropertyConverter", "Budget", "PeriodPropertyConverter", "Buyer", "DirectoryObjectPropertyConverter", "Quote",
				"DBFilePropertyConverter");
		expected.forEach((name, converter) -> assertEquals(converter, converters.findConverter(purchase.getProperty(name)).getClass().getSimpleName()));

		Property amount = purchase.getProperty("Amount");
		// Amount converts each list item, whether string or number, to BigDecimal: "12.5" and 3
		// become 12.5 and 3.
		assertEquals(List.of(new BigDecimal("12.5"), new BigDecimal("3")), converters.findConverter(amount).convertFromDTO(amount, List.of("12.5", 3)));
		Property date = purchase.getProperty("DeliveryDate");
		// A UTC ISO instant maps to the Date of that instant, here the epoch.
		assertEquals(new Date(0), converters.findConverter(date).convertFromDTO(date, "1970-01-01T00:00:00Z"));

		// Built in memory and never stored, this property is matched by its type code alone; its
		// converter returns ExternalElement values.
		Property supplier = new Property(purchase, "Supplier", "Supplier", 7);
		AbstractConverter external = converters.findConverter(supplier);
		ExternalElement element = assertInstanceOf(ExternalElement.class,
				external.convertFromDTO(supplier, Map.of("key", "S-42", "label", "Acme", "type", "supplier")));
		// Key, label and type are all carried over; convertToDTO gives back a value equal to the
		// element, and a map holding only a key converts to null.
		assertEquals("S-42/Acme/supplier", element.getKey() + "/" + element.getLabel() + "/" + element.getType());
		assertEquals(element, external.convertToDTO(supplier, element));
		assertEquals(null, external.convertFromDTO(supplier, Map.of("key", "S-42")));
	}
}
