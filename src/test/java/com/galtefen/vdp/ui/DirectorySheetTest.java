/*
 * Tests the directory admin sheet of a user, driven over HTTP as sysadmin through
 * DocumentScreensTest.Screen. send opens the sheet for a user id in a session, and the later post
 * calls submit to that same session. The tests check that a first name and the costCenter extended
 * attribute are saved together, and that a refused e-mail leaves both unchanged. They also check
 * that a save after a refusal succeeds, and that the unknown id 0 gives an alert and then an empty
 * reply. stored re-reads the user by login each time, so assertions see the persisted values.
 */
package com.galtefen.vdp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ProcessInstanceXmlTest;
import com.galtefen.vdp.ui.DocumentScreensTest.Screen;

import org.junit.jupiter.api.Test;

/**
 * The directory admin sheet of a user (/vdoc/navigation?class=directory&method=user&object=id): a field and an extended
 * attribute saved in one directory-module transaction.
 */
class DirectorySheetTest {

	/**
	 * Read again from the directory manager on each call rather than taken from the User in hand.
	 */
	static User stored(String login) {
		return VDocManagers.getDirectoryManager().getUserByLogin(login);
	}

	@Test
	void sheetSavesAFieldAndAnExtendedAttributeTogether() throws Exception {
		TestServer.get();
		User user = ProcessInstanceXmlTest.user("sheet_ann", "Ann", "Lee");
		Screen admin = new Screen("sysadmin", "sysadmin");
		// The query selects the sheet, and the form is empty.
		String page = admin.send("?class=directory&method=user&object=" + user.getId(), "");
		assertTrue(page.contains("<input name=\"firstName\" value=\"Ann\"/>") && page.contains("<input name=\"costCenter\" value=\"\"/>"), page);

		// Posted with no query, so it relies on the sheet opened in this session by send.
		page = admin.post("firstName=Anna&costCenter=CC-7&click=save");
		assertTrue(page.contains("<div class=\"alert\">LG_SAVE_OK</div>"), page);
		assertEquals("Anna", stored("sheet_ann").getFirstName());
		assertEquals("CC-7", stored("sheet_ann").getExtendedAttributes().getValue("costCenter"));

		// the user's save refuses the e-mail once the extended attributes are saved: the transaction drops both
		page = admin.post("firstName=Annie&email=not-an-email&costCenter=CC-8&click=save");
		// Both the name and costCenter keep their earlier values, and the e-mail stays the address
		// given when the user was created.
		assertTrue(page.contains("The email of the user sheet_ann is not valid") && !page.contains("LG_SAVE_OK"), page);
		assertEquals("Anna", stored("sheet_ann").getFirstName());
		assertEquals("CC-7", stored("sheet_ann").getExtendedAttributes().getValue("costCenter"));
		assertEquals("sheet_ann@example.com", stored("sheet_ann").getEmail());
	}

	@Test
	void savedAfterARefusedSaveAndNoSheetOfAnUnknownUser() throws Exception {
		TestServer.get();
		User user = ProcessInstanceXmlTest.user("sheet_clara", "Clara", "Dupont");
		Screen admin = new Screen("sysadmin", "sysadmin");
		admin.send("?class=directory&method=user&object=" + user.getId(), "");
		// The first save is refused on the e-mail before any save succeeded.
		String page = admin.post("email=not-an-email&costCenter=CC-72&click=save");
		assertTrue(page.contains("The email of the user sheet_clara is not valid"), page);
		// the refused save gave the new extended attributes an id that the rollback removed
		page = admin.post("email=clara@example.org&costCenter=CC-73&click=save");
		assertTrue(page.contains("<div class=\"alert\">LG_SAVE_OK</div>"), page);
		assertEquals("CC-73", stored("sheet_clara").getExtendedAttributes().getValue("costCenter"));
		assertEquals("clara@example.org", stored("sheet_clara").getEmail());

		Screen unknown = new Screen("sysadmin", "sysadmin");
		// A fresh session asks for id 0, which matches no user.
		assertEquals("<html><body><div class=\"alert\">No user 0</div></body></html>", unknown.send("?class=directory&method=user&object=0", ""));
		// A session whose sheet found no user answers a save with an empty page.
		assertEquals("<html><body></body></html>", unknown.post("email=x@example.org&click=save"));
	}
}
