package com.galtefen.vdoc.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.connectors.aspose.editors.WordValorizationServiceConnectorEditor;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.ProcessInstanceXmlTest;
import com.galtefen.vdoc.sdk.connectors.ConnectorEditorSheet;
import com.galtefen.vdoc.sdk.document.fields.CustomSelectionComponent;
import com.galtefen.vdoc.sdk.impl.PortalLibraryModule;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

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

	interface Fields {
		void set(IWorkflowInstance instance) throws Exception;
	}

	/** an instance of the workflow, its fields set, submitted to the automatic step */
	static IWorkflowInstance submit(String workflow, Fields fields) throws Exception {
		ProcessWorkflowModule module = (ProcessWorkflowModule) Modules.getWorkflowModule();
		IContext sysadmin = module.getContextByLogin("sysadmin");
		IWorkflowInstance instance = module.createWorkflowInstance(sysadmin, module.getWorkflow(sysadmin, workflow), null);
		instance.setValue("Subject", "Printers");
		fields.set(instance);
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
		IWorkflowInstance instance = submit("Convert_1.0", i -> i.setValue("Quote", files));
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

		// an image, into a library folder, then to a path of formulas in a library
		PortalLibraryModule library = (PortalLibraryModule) Modules.getLibraryModule();
		try {
			IContext sysadmin = library.getSysadminContext();
			Organization organization = new Organization();
			organization.setName("ConnectorArchive");
			organization.save(sysadmin);
			library.createFolder(sysadmin, library.createLibrary(sysadmin, organization, "ConnectorArchive"), "Scans");
			byte[] png = png();
			submit("Archive_1.0", i -> i.setValue("Scan", new ArrayList<>(List.of(file("scan.png", png)))));
			ILibrary archive = library.getLibrary(sysadmin, "ConnectorArchive");
			for (IFile pdf : new IFile[] { library.getFileByPath(sysadmin, archive, "/Scans/scan.pdf"), library.getFileByPath(sysadmin, archive, "/Quotes/Printers/scan.pdf") }) {
				try (PDDocument document = PDDocument.load(((IAttachment) library.getAttachments(pdf).iterator().next()).getContent())) {
					assertTrue(document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
				}
			}
		} finally {
			Modules.releaseModule(library);
		}
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	static void bookmark(XWPFParagraph paragraph, int id, String name) {
		CTBookmark start = paragraph.getCTP().addNewBookmarkStart();
		start.setId(BigInteger.valueOf(id));
		start.setName(name);
		paragraph.createRun().setText(name);
		paragraph.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(id));
	}

	static void field(XWPFParagraph paragraph, String name) {
		paragraph.getCTP().addNewFldSimple().setInstr(" MERGEFIELD " + name + " ");
	}

	static byte[] bytes(XWPFDocument document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.write(out);
		document.close();
		return out.toByteArray();
	}

	/** a mail merge template: a field, a TableStart region of the Lines table, an image field */
	static byte[] letter() throws Exception {
		XWPFDocument letter = new XWPFDocument();
		XWPFParagraph dear = letter.createParagraph();
		dear.createRun().setText("Dear ");
		field(dear, "Subject");
		XWPFTable lines = letter.createTable(1, 2);
		field(lines.getRow(0).getCell(0).getParagraphs().get(0), "TableStart:Lines");
		field(lines.getRow(0).getCell(0).getParagraphs().get(0), "Item");
		field(lines.getRow(0).getCell(1).getParagraphs().get(0), "Qty");
		field(lines.getRow(0).getCell(1).getParagraphs().get(0), "TableEnd:Lines");
		field(letter.createParagraph(), "Image:Photo");
		return bytes(letter);
	}

	@Test
	void fillWordTemplate() throws Exception {
		XWPFDocument quote = new XWPFDocument();
		bookmark(quote.createParagraph(), 1, "Subject");
		bookmark(quote.createParagraph(), 2, "Amount");
		XWPFTable table = quote.createTable(2, 2);
		bookmark(table.getRow(0).getCell(0).getParagraphs().get(0), 3, "Lines__Item");
		bookmark(table.getRow(0).getCell(1).getParagraphs().get(0), 4, "Lines__Qty");
		table.getRow(1).getCell(0).setText("former row");
		byte[] png = png();
		byte[] quoteBytes = bytes(quote);
		byte[] letterBytes = letter();
		IWorkflowInstance instance = submit("Fill_1.0", i -> {
			i.setValue("Amount", new BigDecimal("120.50"));
			i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", quoteBytes))));
			i.setValue("Letter", new ArrayList<>(List.of(file("letter.docx", letterBytes))));
			i.setValue("Photo", new ArrayList<>(List.of(file("photo.png", png))));
			for (String[] line : new String[][] { { "Toner", "2" }, { "Drum", "1" } }) {
				IResource row = Modules.getWorkflowModule().createLinkedResource(i, "Lines");
				row.setValue("Item", line[0]);
				row.setValue("Qty", new BigDecimal(line[1]));
				row.save();
			}
		});
		IAttachment filled = (IAttachment) ((Collection<?>) instance.getValue("Filled")).iterator().next();
		assertEquals("quote.docx", filled.getName());
		try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(filled.getContent()))) {
			assertEquals("Printers", document.getParagraphs().get(0).getText());
			assertEquals("120.50", document.getParagraphs().get(1).getText());
			XWPFTable filledTable = document.getTables().get(0);
			// the header row takes the columns' labels, the former rows give way to one row per line
			assertEquals(3, filledTable.getRows().size());
			assertEquals("Quantity", filledTable.getRow(0).getCell(1).getText());
			assertEquals("Toner", filledTable.getRow(1).getCell(0).getText());
			assertEquals("1", filledTable.getRow(2).getCell(1).getText());
		}
		IAttachment pdf = (IAttachment) ((Collection<?>) instance.getValue("Pdf")).iterator().next();
		assertEquals("letter.pdf", pdf.getName());
		String text = text(pdf);
		assertTrue(text.contains("Dear Printers") && text.contains("Toner") && text.contains("Drum") && !text.contains("TableStart"), text);
		try (PDDocument document = PDDocument.load(pdf.getContent())) {
			assertTrue(document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}
	}

	@Test
	void bookmarkOfAnUnknownColumn() throws Exception {
		XWPFDocument quote = new XWPFDocument();
		XWPFTable table = quote.createTable(1, 2);
		bookmark(table.getRow(0).getCell(0).getParagraphs().get(0), 1, "Lines__Item");
		bookmark(table.getRow(0).getCell(1).getParagraphs().get(0), 2, "Lines__Price");
		byte[] quoteBytes = bytes(quote);
		IWorkflowInstance instance = submit("Fill_1.0", i -> {
			i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", quoteBytes))));
			IResource row = Modules.getWorkflowModule().createLinkedResource(i, "Lines");
			row.setValue("Item", "Toner");
			row.save();
		});
		IAttachment filled = (IAttachment) ((Collection<?>) instance.getValue("Filled")).iterator().next();
		try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(filled.getContent()))) {
			// no such column: the known column is still filled
			assertEquals("Item", document.getTables().get(0).getRow(0).getCell(0).getText());
			assertEquals("Toner", document.getTables().get(0).getRow(1).getCell(0).getText());
		}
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
			submit("Mail_1.0", i -> i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", doc)))));
			MimeMessage[] messages = greenMail.getReceivedMessages();
			assertEquals(2, messages.length);
			assertEquals("Order Printers", messages[0].getSubject());
			greenMail.purgeEmailFromAllMailboxes();
			submit("Mail_1.0", i -> {
				i.setValue("Subject", "Ink & <toner>");
				i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", doc))));
			});
			assertEquals("Order Ink & <toner>", greenMail.getReceivedMessages()[0].getSubject());
			String body = GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]);
			assertTrue(body.contains("Please buy Ink &amp; &lt;toner&gt;."), body);

			// from the fields: a user, the members of a group and of its subgroup, addresses
			IContext sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
			Group team = new Group();
			team.setName("connector-team");
			team.save(sysadmin);
			Group night = new Group();
			night.setName("connector-night");
			night.save(sysadmin);
			team.addChild(night);
			User member = ProcessInstanceXmlTest.user("mailnight", "Bo", "Night");
			member.addParent(night);
			member.save(sysadmin);
			greenMail.purgeEmailFromAllMailboxes();
			submit("Notify_1.0", i -> {
				i.setValue("Buyer", ProcessInstanceXmlTest.user("mailbuyer", "Ann", "Buyer"));
				i.setValue("Team", team);
				i.setValue("Cc", "desk@example.com; stock@example.com");
			});
			Set<String> recipients = new TreeSet<>();
			for (GreenMailUser user : greenMail.getUserManager().listUser()) {
				if (greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount() > 0) {
					recipients.add(user.getEmail());
				}
			}
			assertEquals(Set.of("mailbuyer@example.com", "mailnight@example.com", "desk@example.com", "stock@example.com"), recipients);
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void mailAttachmentsOfTheSameName() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		greenMail.start();
		try {
			ConfigurationHelper.getConfiguration().setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			if (VDocManagers.getMailingManager().getMailingLists(null).stream().noneMatch(l -> l.getName().equals("connector-buyers"))) {
				MailingList list = new MailingList("connector-buyers");
				list.addUser(ProcessInstanceXmlTest.user("mailbuyer", "Ann", "Buyer"));
				list.addEmail("desk@example.com");
				list.save();
			}
			// two scans of the same name: each part keeps its own content
			submit("Mail_1.0", i -> i.setValue("Quote", new ArrayList<>(List.of(file("scan.txt", "first".getBytes()), file("scan.txt", "second".getBytes())))));
			MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
			List<String> contents = new ArrayList<>();
			for (int k = 0; k < parts.getCount(); k++) {
				if (parts.getBodyPart(k).getFileName() != null) {
					contents.add(new String(parts.getBodyPart(k).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			assertEquals(List.of("first", "second"), contents);
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void emptyAttachmentFieldsPassTheSteps() throws Exception {
		IWorkflowInstance converted = submit("Convert_1.0", i -> {
		});
		assertEquals("Approval", converted.getCurrentTaskInstance(VDocManagers.getDirectoryManager().getSysadminContext()).getTask().getName());
		assertEquals(List.of(), converted.getValue("Pdf"));
		// a mail merge without the photo of its image field
		byte[] letter = letter();
		IWorkflowInstance filled = submit("Fill_1.0", i -> i.setValue("Letter", new ArrayList<>(List.of(file("letter.docx", letter)))));
		assertTrue(text((IAttachment) ((Collection<?>) filled.getValue("Pdf")).iterator().next()).contains("Dear Printers"));
	}

	@Test
	void mailOfARolledBackSubmissionIsNotSent() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		greenMail.start();
		try {
			ConfigurationHelper.getConfiguration().setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			byte[] doc = docx("Lost");
			// the mail step passes, the next step fails: the submission rolls back
			Exception lost = assertThrows(Exception.class, () -> submit("MailLost_1.0", i -> {
				i.setValue("Cc", "desk@example.com");
				i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", doc))));
			}));
			assertTrue(lost.getMessage().contains("The library  does not exist"), lost.getMessage());
			assertEquals(0, greenMail.getReceivedMessages().length);
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void errorPaths() throws Exception {
		// an address that is none stops the mail step
		Exception invalid = assertThrows(Exception.class, () -> submit("Notify_1.0", i -> i.setValue("Cc", "stock.example.com")));
		assertTrue(invalid.getMessage().contains("The task Notify has an invalid recipient"), invalid.getMessage());
		// a path in a library that does not exist
		Exception lost = assertThrows(Exception.class, () -> submit("Lost_1.0", i -> i.setValue("Quote", new ArrayList<>(List.of(file("quote.docx", docx("Lost")))))));
		assertTrue(lost.getMessage().contains("The library  does not exist"), lost.getMessage());
		// an image field takes one file
		byte[] letter = letter();
		Exception photos = assertThrows(Exception.class, () -> submit("Fill_1.0", i -> {
			i.setValue("Quote", new ArrayList<>());
			i.setValue("Letter", new ArrayList<>(List.of(file("letter.docx", letter))));
			i.setValue("Photo", new ArrayList<>(List.of(file("a.png", png()), file("b.png", png()))));
		}));
		assertTrue(photos.getMessage().contains("Aspose image field supports only one file"), photos.getMessage());
	}

	@Test
	void editors() throws Exception {
		Catalog catalog = VDPManagers.getWorkflowManager().getCatalog("Connectors", 1);
		Resource configuration = VDPManagers.getWorkflowManager().createStorageResource(VDPManagers.getResourceManager().getResourceDefinitionByName("WordConfiguration", catalog), "sysadmin", null);
		WordValorizationServiceConnectorEditor editor = new WordValorizationServiceConnectorEditor();
		CtlSection section = new ConnectorEditorSheet(editor, configuration, VDPManagers.getWorkflowManager().getWorkflowByNameOnly("Fill_1.0")).getCurrentSection();
		// the library of a path: shown for a custom value only
		assertTrue(section.getEntryByName("outputLibrary").isHidden() && section.getEntryByName("inputLibrary").isHidden());
		((CustomSelectionComponent) editor.getDocument().getAbstractFieldByName("outputFileType").getDefaultComponent()).selectOption("customValue");
		assertFalse(section.getEntryByName("outputLibrary").isHidden());
		assertTrue(section.getEntryByName("inputLibrary").isHidden());
		((CustomSelectionComponent) editor.getDocument().getAbstractFieldByName("outputFileType").getDefaultComponent()).selectOption("field");
		assertTrue(section.getEntryByName("outputLibrary").isHidden());
		// the revision options follow the PDF export
		assertTrue(section.getEntryByName("acceptAllRevisions").isHidden() && section.getEntryByName("clearComments").isHidden());
		editor.getDocument().getAbstractFieldByName("outputExportPDF").setValue(true);
		assertFalse(section.getEntryByName("acceptAllRevisions").isHidden() || section.getEntryByName("clearComments").isHidden());
		assertTrue(section.toHtml().contains("Accept all revisions") && !section.toHtml().contains("Output library"));
		editor.getDocument().getAbstractFieldByName("outputExportPDF").setValue(false);
		assertTrue(section.getEntryByName("clearComments").isHidden());
	}
}
