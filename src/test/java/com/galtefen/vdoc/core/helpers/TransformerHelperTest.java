/*
 * roundTrip writes a value as the child "field" of a new body element with objectToXML, then reads
 * that first child back with importFromXML. The first test runs this over each value type and
 * compares the result with what went in. The second test feeds inputs that are refused or can't be
 * read: an unknown element, a file whose upload guid was not uploaded, and a text integer. It also
 * covers resource imports through the workflow module's transformer and HTTP calls to the XML
 * import.
 */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.PortalTest;
import com.galtefen.vdoc.sdk.ProcessInstanceXmlTest;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransformerHelperTest {

	/**
	 * One helper per test instance. Its flags, such as including attachment content or stopping on
	 * critical errors, are set by the tests.
	 */
	private final TransformerHelper helper = new TransformerHelper();

	private Object roundTrip(Object value) throws Exception {
		Element body = DomHelper.addElement(DomHelper.newDocument(), "body");
		helper.objectToXML(body, "field", value);
		// objectToXML adds a single child to the new body, so the first child is the element just
		// written.
		return helper.importFromXML(null, (Element) body.getFirstChild(), null);
	}

	@Test
	void eachValueTypeComesBackFromItsXml() throws Exception {
		// Starts the shared program, which the user lookup below depends on.
		TestServer.get();
		ProcessInstanceXmlTest.user("codec", "Code", "Check");
		Date start = new Date(1767225600000L);
		Date end = new Date(1769904000000L);
		// Without this, the DBFile below would come back without the bytes that are checked.
		helper.setIncludeAttachmentsContent(true);

		for (Object value : new Object[] { "text", Boolean.TRUE, 1.5f, 42L, 7, 2.25d, new BigDecimal("1234.5678"), new Period(start, end), new Period(start, null),
				new Period(null, end), List.of("a", "b") }) {
			// assertEquals also compares types, so each of 1.5f, 42L and 7 must come back as a
			// Float, Long or Integer. Each of the three Period values, with both ends, no end or
			// no start, must come back equal.
			assertEquals(value, roundTrip(value), String.valueOf(value));
		}
		// A Date comes back as a Timestamp with the same milliseconds, not as a plain Date.
		assertEquals(new Timestamp(start.getTime()), roundTrip(start));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) roundTrip(new byte[] { 1, 2, 3 }));
		// A user comes back as an IUser, compared here by login.
		assertEquals("codec", ((IUser) roundTrip(VDocManagers.getDirectoryManager().getUserByLogin("codec"))).getLogin());
		ExternalElement external = (ExternalElement) roundTrip(new ExternalElement("K1", "Key one", "country"));
		assertEquals("K1/Key one/country", external.getKey() + "/" + external.getLabel() + "/" + external.getType());
		DBFile file = new DBFile("a.txt", 1);
		file.setContent("content".getBytes(StandardCharsets.UTF_8));
		DBFile back = (DBFile) roundTrip(file);
		assertEquals("a.txt", back.getName());
		assertEquals("content", new String(back.getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void refusedOrUnreadableValuesAndDocuments() throws Exception {
		TestServer.get();
		Element body = DomHelper.addElement(DomHelper.newDocument(), "body");

		Element unknown = DomHelper.addElement(body, "hologram");
		// An element type the helper does not know gives null instead of an exception.
		assertNull(helper.importFromXML(null, unknown, null), "an unknown element type is skipped");

		Element file = DomHelper.addElement(body, "file");
		DomHelper.addElement(file, "content").setAttribute("guid", "no-such-upload");
		// Only with this flag does a missing upload stop the import with VDocException. The
		// finally clears the flag even when the assertion fails.
		helper.setStopExecutionOnCriticalError(true);
		try {
			assertThrows(VDocException.class, () -> helper.importFromXML(null, file, null), "a file named by a guid not uploaded stops the import");
		} finally {
			helper.setStopExecutionOnCriticalError(false);
		}

		Element number = DomHelper.addElement(body, "integer");
		number.setAttribute("value", "twelve");
		// A value that is not a number throws NumberFormatException, with no flag needed.
		assertThrows(NumberFormatException.class, () -> helper.importFromXML(null, number, null));

		IWorkflowModule module = Modules.getWorkflowModule();
		// A header without resource-definition creates nothing and returns null.
		assertNull(importXml("<resource><header reference=\"X\"/><body/></resource>"), "no resource definition: nothing is created");
		IOException unknownWorkflow = assertThrows(IOException.class,
				() -> importXml("<resource><header reference=\"GHOST-1\"><resource-definition name=\"NoSuchWorkflow\"/></header><body/></resource>"));
		assertTrue(unknownWorkflow.getMessage().contains("No workflow"), unknownWorkflow.getMessage());
		// A known workflow with an Amount that is not a number fails the import with IOException.
		assertThrows(IOException.class, () -> importXml("<resource><header reference=\"BAD-1\"><resource-definition name=\"PurchaseRequest_1.0\"/></header>"
				+ "<body><integer name=\"Amount\" value=\"many\"/></body></resource>"));
		IContext context = module.getContextByLogin("sysadmin");
		// No BAD-1 instance remains, so the part already created was not kept.
		assertEquals(0, module.getWorkflowInstances(context, module.getWorkflow(context, "PurchaseRequest_1.0"), "BAD-1").size(), "the failed import was rolled back");

		User clerk = ProcessInstanceXmlTest.user("clerk", "Clerk", "Only");
		clerk.setPassword("secret");
		clerk.save(VDocManagers.getDirectoryManager().getSysadminContext());
		// The clerk has a password but no import right, so the call gets 403 with "failure Access
		// restricted".
		String[] refused = PortalTest.call(ProcessInstanceXmlTest.IMPORT, "clerk:secret", "text/xml", ProcessInstanceXmlTest.sample());
		assertEquals("403/failure Access restricted", refused[0] + "/" + refused[1].trim());
		// Even sysadmin gets "error Not valid command." when the root element is not a known
		// command.
		String[] notACommand = PortalTest.call("/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.XmlController", "sysadmin:sysadmin", "text/xml", "<delete/>");
		assertEquals("error Not valid command.", notACommand[1].trim());
	}

	/**
	 * Encodes the XML as UTF-8 and passes the stream to the transformer's xmlToResource.
	 */
	private static Object importXml(String xml) throws IOException {
		return Modules.getWorkflowModule().getTransformer().xmlToResource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
