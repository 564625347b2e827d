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
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ProcessInstanceXmlTest {

	static final String[] FIELDS = { "Subject", "Amount", "DeliveryDate", "Budget", "Buyer", "Quote", "Suppliers" };

	@BeforeAll
	static void users() throws Exception {
		TestServer.get();
		user("jdupont", "Jean", "Dupont");
		user("mmartin", "Marie", "Martin");
	}

	/** the user of that login, created in the organization Purchasing the first time */
	public static User user(String login, String firstName, String lastName) {
		User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		if (user == null) {
			IContext sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
			Organization organization = new Organization();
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

	static String sample() throws IOException {
		try (InputStream in = ProcessInstanceXmlTest.class.getResourceAsStream("/purchase-request.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static IResource importXml(String xml) throws IOException {
		return Modules.getWorkflowModule().getTransformer().xmlToResource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String export(IResource resource) throws IOException {
		ITransformer transformer = Modules.getWorkflowModule().getTransformer();
		transformer.setIncludeAttachmentsContent(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.resourceToXML(resource, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static Object value(IResource resource, String field) {
		Object value = resource.getValue(field);
		if (value instanceof IUser) {
			return ((IUser) value).getLogin();
		} else if (value instanceof DBFile) {
			return ((DBFile) value).getName() + ":" + new String(((DBFile) value).getContent(), StandardCharsets.UTF_8);
		}
		return value;
	}

	@Test
	void importCreatesAnInstanceWithItsFieldsHistoryAndAttachment() throws Exception {
		IResource resource = importXml(sample());

		WorkflowInstance instance = (WorkflowInstance) Modules.getWorkflowModule().getWorkflowInstance(resource.getId());
		assertEquals("PR-0001", instance.getName());
		assertEquals("jdupont", instance.getCreatedBy().getLogin());
		assertEquals("Two printers", instance.getValue("Subject"));
		assertEquals(new BigDecimal("1250.5"), instance.getValue("Amount"));
		assertEquals(DateUtils.parseDate("2026-02-01T09:00:00.000+01:00").getTime(), ((java.util.Date) instance.getValue("DeliveryDate")).getTime());
		assertEquals(new Period(DateUtils.parseDate("2026-01-01T00:00:00.000+01:00"), null), instance.getValue("Budget"));
		assertEquals("mmartin", value(instance, "Buyer"));
		assertEquals("quote.txt:Quote: 2 x LaserPrinter = 1250.50 EUR", value(instance, "Quote"));
		assertEquals(List.of("Acme", "Globex"), instance.getValue("Suppliers"));
		List<String> history = new ArrayList<>();
		for (IResourceHistory.IEvent event : instance.getHistory().getEvents()) {
			history.add(event.getName() + "/" + event.getFulfiller().getLogin() + "/" + event.getDescription());
		}
		assertEquals(List.of("Submit/jdupont/Please approve", "Call/jdupont/Delivery confirmed"), history);
		assertEquals("Approval", instance.getCurrentTaskInstance(Modules.getWorkflowModule().getContextByLogin("mmartin")).getTask().getName());
	}

	@Test
	void exportGivesTheDataBackAndItsImportMakesAnEqualInstance() throws Exception {
		IResource first = importXml(sample());

		String xml = export(Modules.getWorkflowModule().getWorkflowInstance(first.getId()));
		assertTrue(xml.contains("<string label=\"Subject\" name=\"Subject\" value=\"Two printers\"/>"), xml);
		assertTrue(xml.contains("data=\"UXVvdGU6IDIgeCBMYXNlclByaW50ZXIgPSAxMjUwLjUwIEVVUg==\""), xml);
		assertTrue(xml.contains("name=\"Submit\"") && xml.contains("customized=\"true\""), xml);

		IResource second = importXml(xml);
		assertNotEquals(first.getId(), second.getId());
		for (String field : FIELDS) {
			assertEquals(value(Modules.getWorkflowModule().getWorkflowInstance(first.getId()), field), value(Modules.getWorkflowModule().getWorkflowInstance(second.getId()), field), field);
		}
	}
}
