package com.galtefen.vdoc.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.ProcessInstanceXmlTest;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ConnectorsTest {

	@BeforeAll
	static void definitions() throws Exception {
		TestServer.get();
		VDPManagers.getWorkflowManager().loadDefinitions(ConnectorsTest.class.getResourceAsStream("/connectors-workflows.xml"));
	}

	static DBFile file(String name, byte[] content) {
		DBFile file = new DBFile(name, 0);
		file.setContent(new ByteArrayInputStream(content));
		return file;
	}

	static byte[] docx(String text) throws Exception {
		try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			document.createParagraph().createRun().setText(text);
			document.write(out);
			return out.toByteArray();
		}
	}

	/** an instance of the workflow, its fields set, submitted to the automatic step */
	static IWorkflowInstance submit(String workflow, String field, Object value) throws Exception {
		ProcessWorkflowModule module = (ProcessWorkflowModule) Modules.getWorkflowModule();
		IContext sysadmin = module.getContextByLogin("sysadmin");
		IWorkflowInstance instance = module.createWorkflowInstance(sysadmin, module.getWorkflow(sysadmin, workflow), null);
		instance.setValue("Subject", "Printers");
		instance.setValue(field, value);
		instance.save();
		module.end(sysadmin, module.getStartedTaskInstances(sysadmin, instance).iterator().next(), ((Workflow) module.getWorkflow(sysadmin, workflow)).getTasks().get(0).getAction("Submit"), null);
		return module.getWorkflowInstance(instance.getId());
	}

	static String text(IAttachment pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf.getContent())) {
			return new PDFTextStripper().getText(document);
		}
	}

	@Test
	void convertToPdf() throws Exception {
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			workbook.createSheet("Prices").createRow(0).createCell(0).setCellValue("Laser printer");
			workbook.write(xlsx);
		}
		List<Object> files = new ArrayList<>(List.of(file("quote.docx", docx("Three printers")), file("prices.xlsx", xlsx.toByteArray()), file("notes.txt", "x".getBytes())));
		IWorkflowInstance instance = submit("Convert_1.0", "Quote", files);
		Collection<?> pdfs = (Collection<?>) instance.getValue("Pdf");
		// the .txt is not an allowed extension: left out
		assertEquals(2, pdfs.size());
		List<String> texts = new ArrayList<>();
		for (Object pdf : pdfs) {
			assertTrue(((IAttachment) pdf).getName().endsWith(".pdf"));
			texts.add(text((IAttachment) pdf));
			try (PDDocument document = PDDocument.load(((IAttachment) pdf).getContent())) {
				assertTrue(document.isEncrypted());
				assertFalse(document.getCurrentAccessPermission().canPrint());
			}
		}
		assertTrue(texts.get(0).contains("Three printers"), texts.get(0));
		assertTrue(texts.get(1).contains("Laser printer"), texts.get(1));
	}

	@Test
	void mailStep() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		greenMail.start();
		try {
			ConfigurationHelper.getConfiguration().setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			MailingList list = new MailingList("connector-buyers");
			list.addUser(ProcessInstanceXmlTest.user("mailbuyer", "Ann", "Buyer"));
			list.addEmail("desk@example.com");
			list.save();
			byte[] doc = docx("Quote text");
			IWorkflowInstance instance = submit("Mail_1.0", "Quote", new ArrayList<>(List.of(file("quote.docx", doc))));
			MimeMessage[] messages = greenMail.getReceivedMessages();
			assertEquals(2, messages.length);
		} finally {
			greenMail.stop();
		}
	}
}
