/*
 * Exercises the library module against the started test server. It covers XML export and re-import
 * of a file through the module's transformer, copying over an existing name, the extension and
 * check-out rules, and the library.create flow command over HTTP. One module instance and one
 * organization are set up in start and shared by every test. Each test creates its own library
 * under a distinct name so their folders and files never meet. The module is released after all
 * tests, and the create helper posts through PortalTest.call.
 */
package com.galtefen.vdoc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.LibraryLockException;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.impl.PortalLibraryModule;
import com.galtefen.vdoc.sdk.impl.PortalResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library module (036) in the started program: file export and import through its transformer (005), its rules,
 * the flow command library.create (033).
 */
public class LibraryTest {

	/**
	 * Shared by all tests; obtained once in start and handed back to Modules in release.
	 */
	static PortalLibraryModule module;

	static IContext sysadmin;

	static Organization organization;

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
		organization = new Organization();
		organization.setName("Library");
		organization.save(sysadmin);
		module = (PortalLibraryModule) Modules.getLibraryModule();
	}

	@AfterAll
	static void release() {
		Modules.releaseModule(module);
	}

	@Test
	void exportedFileImportsAsCopy() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Documents");
		IFolder contracts = module.createFolder(sysadmin, library, "Contracts");
		IFolder copies = module.createFolder(sysadmin, library, "Copies");
		IFile file = module.createFile(sysadmin, contracts, "offer.txt", "The offer", "Price: 100".getBytes(StandardCharsets.UTF_8));
		((PortalResourceHistory) file.getHistory()).addSnapshot("First version", sysadmin.getUser());
		// The snapshot is added before save so the exported XML carries a history entry, which is
		// checked on the copy.
		file.save();

		ITransformer transformer = module.getTransformer();
		// Puts attachment bytes into the XML, which is what lets the imported copy's attachment be
		// read back as "Price: 100".
		transformer.setIncludeAttachmentsContent(true);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		transformer.resourceToXML(file, xml);
		// Swapping the quoted protocol URI of Contracts for that of Copies moves the parent
		// reference in the XML, so the import lands in Copies. The surrounding quotes limit the
		// replacement to whole attribute values.
		String exported = xml.toString("UTF-8").replace('"' + contracts.getProtocolURI(true) + '"', '"' + copies.getProtocolURI(true) + '"');
		IFile copy = (IFile) transformer.xmlToResource(new ByteArrayInputStream(exported.getBytes(StandardCharsets.UTF_8)));

		assertNotEquals(file.getId(), copy.getId());
		assertEquals("Copies", copy.getParentFolder().getName());
		assertEquals("offer.txt", copy.getName());
		assertEquals("The offer", copy.getDescription());
		assertEquals("sysadmin", copy.getCreatedBy().getLogin());
		assertEquals("First version", copy.getHistory().getSnapshots().iterator().next().getDescription());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		((IAttachment) module.getAttachments(copy).iterator().next()).getContent(content);
		assertEquals("Price: 100", content.toString("UTF-8"));
	}

	@Test
	void copyUnderANewNameReplacesTheFileOfThatName() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Drafts");
		IFolder drafts = module.createFolder(sysadmin, library, "Current");
		IFolder archive = module.createFolder(sysadmin, library, "Archive");
		IFile file = module.createFile(sysadmin, drafts, "plan.txt", "The plan", "Plan: B".getBytes(StandardCharsets.UTF_8));
		IFile old = module.createFile(sysadmin, archive, "plan-old.txt", "Old plan", "Plan: A".getBytes(StandardCharsets.UTF_8));

		// REPLACE_EXISTING targets the existing plan-old.txt in Archive. The result takes over
		// that file's id, Archive still holds one file, and the content becomes the source's
		// "Plan: B".
		IFile copy = module.copyTo(sysadmin, file, "plan-old.txt", archive, StandardCopyOption.REPLACE_EXISTING);

		assertEquals(old.getId(), copy.getId());
		assertEquals(1, module.getFiles(sysadmin, archive).size());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		((IAttachment) module.getAttachments(copy).iterator().next()).getContent(content);
		assertEquals("Plan: B", content.toString("UTF-8"));
	}

	@Test
	void forbiddenExtensionsAndCheckOutLock() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Rules");
		// A forbidden extension fails creation with a message naming the extension and leaves
		// nothing stored under that name.
		LibraryModuleException forbidden = assertThrows(LibraryModuleException.class,
				() -> module.createFile(sysadmin, library, "setup.exe", "", new byte[] { 1 }));
		assertTrue(forbidden.getMessage().contains(".exe"), forbidden.getMessage());
		assertNull(module.getFile(sysadmin, library, "setup.exe"));

		IFile file = module.createFile(sysadmin, library, "notes.txt", "", new byte[] { 1 });
		module.checkOut(sysadmin, file);
		// A second check-out is refused with LibraryLockException, even by the user already
		// holding the lock.
		assertThrows(LibraryLockException.class, () -> module.checkOut(sysadmin, file));
		User reader = new User("lreader");
		reader.setLastName("Reader");
		reader.setOrganization(organization);
		reader.save(sysadmin);
		// A user who does not hold the lock cannot undo it; that user's context comes from the
		// module for the saved user.
		assertThrows(LibraryLockException.class, () -> module.undoCheckOut(module.getContext(reader), file));
		assertEquals("sysadmin", module.checkedOutBy(sysadmin, file).getLogin());
		module.checkIn(sysadmin, file);
		assertFalse(module.isCheckedOut(sysadmin, file));
	}

	/**
	 * Posts to the library.create flow command with no Basic credentials, since login and password
	 * travel in the XML header. className is appended to the interfaces package to form the
	 * resource class. header must hold the header's attributes, close its tag and carry any child
	 * elements, because the helper writes only "<header " before it and "</header>" after. Returns
	 * status and body.
	 */
	static String[] create(String password, String className, String header) throws Exception {
		return PortalTest.call("/vdoc/navigation/flow?cmd=library.create", null, "text/xml", "<create><header login=\"sysadmin\" password=\""
				+ password + "\"/><body><resource class=\"com.galtefen.vdoc.sdk.interfaces." + className + "\"><header " + header
				+ "</header></resource></body></create>");
	}

	@Test
	void flowCommandCreatesFolderThenFileWithContent() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Contracts");
		// The folder's parent is given by the library's protocol URI; element [1] is the response
		// body.
		String folder = create("sysadmin", "IFolder", "name=\"Signed\"><library protocol-uri=\"" + library.getProtocolURI(true) + "\"/>")[1];
		// The (?s) flag lets .* cross line breaks, and when the element is absent replaceAll
		// returns the whole body, which then shows in the failure. The message names library and
		// folder as Contracts.Signed.
		assertEquals("Folder created [Contracts.Signed].", folder.replaceAll("(?s).*<message>(.*)</message>.*", "$1"));
		String folderURI = folder.replaceAll("(?s).*<protocol-uri>(.*)</protocol-uri>.*", "$1");

		// The new folder's protocol URI from the previous answer becomes the file's parent, and
		// the attachment's data attribute carries the content read back below.
		String file = create("sysadmin", "IFile", "reference=\"offer.txt\" description=\"The offer\"><folder protocol-uri=\"" + folderURI
				+ "\"/><attachments><file name=\"offer.txt\" data=\"UHJpY2U6IDEwMA==\"/></attachments>")[1];
		assertEquals("File created [Contracts.offer.txt].", file.replaceAll("(?s).*<message>(.*)</message>.*", "$1"));
		IFile stored = module.getFile(sysadmin, (IFolder) module.getElementByProtocolURI(folderURI), "offer.txt");
		assertEquals("The offer", stored.getDescription());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		((IAttachment) module.getAttachments(stored).iterator().next()).getContent(content);
		assertEquals("Price: 100", content.toString("UTF-8"));
	}

	@Test
	void flowCommandRefusesWithoutParentWrongClassOrPassword() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Refusals");
		String parent = "<library protocol-uri=\"" + library.getProtocolURI(true) + "\"/>";
		// Three refusals: no parent element, then a class this command does not create, then a
		// wrong password; only the last is checked for status 400.
		assertEquals("<error>Parent resource incorrect</error>", create("sysadmin", "IFolder", "name=\"Orphan\">")[1]);
		assertEquals("<error>Resource class incorrect</error>", create("sysadmin", "ILibrary", "name=\"Inner\">" + parent)[1]);
		String[] wrong = create("bad", "IFolder", "name=\"Intruder\">" + parent);
		assertEquals("400 <error>Login or password incorrect</error>", wrong[0] + " " + wrong[1]);
		// None of the refused calls left a folder in the library.
		assertEquals(0, module.getFolders(sysadmin, library).size());
	}
}
