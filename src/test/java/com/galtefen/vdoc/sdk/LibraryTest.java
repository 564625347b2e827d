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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library module (036) in the started program: file export and import through its transformer (005), its rules.
 */
public class LibraryTest {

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
		file.save();

		ITransformer transformer = module.getTransformer();
		transformer.setIncludeAttachmentsContent(true);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		transformer.resourceToXML(file, xml);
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
	void forbiddenExtensionsAndCheckOutLock() throws Exception {
		ILibrary library = module.createLibrary(sysadmin, organization, "Rules");
		LibraryModuleException forbidden = assertThrows(LibraryModuleException.class,
				() -> module.createFile(sysadmin, library, "setup.exe", "", new byte[] { 1 }));
		assertTrue(forbidden.getMessage().contains(".exe"), forbidden.getMessage());
		assertNull(module.getFile(sysadmin, library, "setup.exe"));

		IFile file = module.createFile(sysadmin, library, "notes.txt", "", new byte[] { 1 });
		module.checkOut(sysadmin, file);
		assertThrows(LibraryLockException.class, () -> module.checkOut(sysadmin, file));
		User reader = new User("lreader");
		reader.setLastName("Reader");
		reader.setOrganization(organization);
		reader.save(sysadmin);
		assertThrows(LibraryLockException.class, () -> module.undoCheckOut(module.getContext(reader), file));
		assertEquals("sysadmin", module.checkedOutBy(sysadmin, file).getLogin());
		module.checkIn(sysadmin, file);
		assertFalse(module.isCheckedOut(sysadmin, file));
	}
}
