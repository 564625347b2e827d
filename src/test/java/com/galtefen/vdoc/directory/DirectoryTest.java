package com.galtefen.vdoc.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Saves of directory objects and users, as the directory's save runs them in the started program.
 */
class DirectoryTest {

	/**
	 * Shared with the other directory tests through static imports.
	 */
	static IContext sysadminContext;

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
	}

	/**
	 * Saved at once as sysadmin; a null parent makes a root organization.
	 */
	static Organization organization(String name, Organization parent) {
		Organization organization = new Organization();
		organization.setName(name);
		organization.setParent(parent);
		organization.save(sysadminContext);
		return organization;
	}

	/**
	 * The full name comes out as "First <login> Last".
	 */
	static User user(String login, String email, Organization organization) {
		User user = new User(login);
		user.setFirstName("First " + login);
		user.setLastName("Last");
		user.setEmail(email);
		user.setOrganization(organization);
		user.save(sysadminContext);
		return user;
	}

	@Test
	void savesUsersInAnOrganizationTree() {
		Organization a = organization("A", null);
		Organization b = organization("B", a);
		user("jdoe", "jdoe@example.com", b);
		user("asmith", null, b);

		User jdoe = VDocManagers.getDirectoryManager().getUserByLogin("jdoe");
		assertEquals("First jdoe Last", jdoe.getFullName());
		assertEquals(b, jdoe.getOrganization());
		assertEquals(a, jdoe.getOrganization().getParent());
		// With true, membership also counts the organizations above the user's own; with false,
		// only the direct one.
		assertTrue(jdoe.isMemberOf(a, true));
		assertFalse(jdoe.isMemberOf(a, false));
		assertEquals("sysadmin", jdoe.getCreatedBy().getLogin());
		assertEquals("sysadmin", jdoe.getModifiedBy().getLogin());
		assertNotNull(jdoe.getCreated());
		assertNotNull(jdoe.getModified());
		assertNotNull(jdoe.getLastPasswordUpdate());
		assertTrue(jdoe.getJdoId() > 0, "the legacy JDO user is made after the creation");
		// A child's security path is its parent's path plus its own id and a slash: parent path P
		// gives P + id + "/".
		assertEquals(b.getSecurityPath(), a.getSecurityPath() + b.getId() + "/");
		assertEquals(2, VDocManagers.getDirectoryManager().countUsersByOrganization(b));

		Date created = jdoe.getCreated();
		jdoe.setLastName("Doe");
		jdoe.save(sysadminContext);
		User again = VDocManagers.getDirectoryManager().getUserByLogin("jdoe");
		assertEquals("First jdoe Doe", again.getFullName());
		// A later save keeps the creation date and moves only the modification date.
		assertEquals(created, again.getCreated());
		assertFalse(again.getModified().before(created));
	}

	@Test
	void refusesBadUsers() {
		Organization c = organization("C", null);
		user("mmartin", "mmartin@example.com", c);

		// Logins clash regardless of case: MMartin is refused because mmartin exists, and the
		// message names the refused login.
		VDocException duplicate = assertThrows(VDocException.class, () -> user("MMartin", null, c));
		assertTrue(duplicate.getMessage().contains("MMartin"), duplicate.getMessage());
		assertThrows(VDocException.class, () -> user("bademail", "not an email", c));
		assertThrows(VDocException.class, () -> user("nowhere", null, null));

		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("MMartin"));
		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("bademail"));
		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("nowhere"));
		// None of the refused saves left a user behind.
		assertEquals(1, VDocManagers.getDirectoryManager().countUsersByOrganization(c));
	}

	@Test
	void checksPasswordValidityAndAlert() {
		Organization d = organization("D", null);
		User user = user("pwd", null, d);
		Configuration configuration = ConfigurationHelper.getConfiguration();
		try {
			assertTrue(user.checkPasswordValidity(), "validity 0: no expiry");
			assertFalse(user.passwordAlert());

			// These settings change the live configuration; the finally block sets both back to 0
			// for the other tests.
			configuration.setProperty("com.galtefen.directory.password.validity", "30");
			configuration.setProperty("com.galtefen.directory.password.alert", "5");
			user.setPassword("secret");
			user.save(sysadminContext);
			assertTrue(user.checkPasswordValidity());
			assertEquals(30, user.getNbDaysPasswordIsStillValid());
			assertFalse(user.passwordAlert());

			// 27 days ago against a 30-day validity leaves 3 days, inside the 5-day alert window.
			user.setLastPasswordUpdate(new Date(System.currentTimeMillis() - 27L * 24 * 3600 * 1000));
			user.save(sysadminContext);
			user = VDocManagers.getDirectoryManager().getUserByLogin("pwd");
			assertEquals(3, user.getNbDaysPasswordIsStillValid());
			assertTrue(user.passwordAlert());

			// Checked in memory without saving: after 31 days the password has expired, and an
			// expired password raises no alert.
			user.setLastPasswordUpdate(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
			assertFalse(user.checkPasswordValidity());
			assertFalse(user.passwordAlert());

			User sysadmin = VDocManagers.getDirectoryManager().getSysadmin();
			// The sysadmin is neither expired nor alerted under the same settings.
			assertTrue(sysadmin.checkPasswordValidity());
			assertFalse(sysadmin.passwordAlert());
		} finally {
			configuration.setProperty("com.galtefen.directory.password.validity", "0");
			configuration.setProperty("com.galtefen.directory.password.alert", "0");
		}
	}
}
