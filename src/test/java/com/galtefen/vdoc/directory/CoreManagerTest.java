/*
 * The directory objects come from DirectoryTest's start and its helpers organization, user and
 * sysadminContext. rename changes a row through plain SQL, behind the entity manager. The next
 * read then shows whether it went to the database or returned the entity manager's copy. The first
 * test walks queries, lazy relations, domain objects and caching within one transaction. The
 * second saves an organization after a refused delete. The third reads the createdBy relation.
 */
package com.galtefen.vdoc.directory;

import static com.galtefen.vdoc.directory.DirectoryTest.organization;
import static com.galtefen.vdoc.directory.DirectoryTest.sysadminContext;
import static com.galtefen.vdoc.directory.DirectoryTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.context.UserContext;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.core.managers.CoreManagerLocal;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.entities.DirectoryObjectEntity;
import com.galtefen.vdoc.directory.entities.GroupEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdp.storage.tool.SQL;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBTransactionRequiredException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The core manager the start registers: queries, lazy relations, domain objects and the entity manager's cache.
 */
class CoreManagerTest {

	/**
	 * Fetched once before all the tests and shared by them.
	 */
	static CoreManagerLocal core;

	@BeforeAll
	static void start() throws Exception {
		DirectoryTest.start();
		core = VDocManagers.getCoreManager();
	}

	/**
	 * Writes through a JDBC connection that the try closes, with nothing changed in the entity
	 * manager's objects.
	 */
	static void rename(Organization organization, String name) throws Exception {
		try (Connection connection = SQL.getConnection()) {
			connection.createStatement().executeUpdate("UPDATE OrganizationEntity SET name = '" + name + "' WHERE id = " + organization.getId());
		}
	}

	@Test
	void coreManagerQueriesLoadsAndRereads() throws Exception {
		Organization organization = organization("CM-org", null);
		Group group = new Group();
		group.setName("CM-group");
		group.save(sysadminContext);
		for (String login : new String[] { "cm1", "cm2", "cm3" }) {
			User user = user(login, null, organization);
			user.addParent(group);
			user.save(sysadminContext);
		}

		// First result 1, at most 1: of cm1, cm2 and cm3 ordered by login, the page holds cm2.
		List<?> page = core.executeQuery("VDocPersistence", "select u from UserEntity u where u.organization = :organization order by u.login",
				Map.of("organization", organization), 1, 1);
		assertEquals(List.of("cm2"), page.stream().map(user -> ((UserEntity) user).login).toList());

		// Given the key property "id", the result is read as a map, here of the three members.
		// With null there, as below, it is read as a collection.
		Map<?, ?> users = (Map<?, ?>) core.getLazyManyObject("VDocPersistence", UserEntity.class, OrganizationEntity.class, organization.getEntity(),
				"organization", "id", false, null, null);
		assertEquals(3, users.size());
		User cm1 = VDocManagers.getDirectoryManager().getUserByLogin("cm1");
		// cm1's parents relation, read as a collection, holds the one group added above.
		Collection<?> groups = (Collection<?>) core.getLazyManyObject("VDocPersistence", GroupEntity.class, UserEntity.class, cm1.getEntity(), "parents",
				null, true, null, null);
		assertEquals(List.of("CM-group"), groups.stream().map(parent -> ((GroupEntity) parent).name).toList());

		Organization found = (Organization) core.getDomainObject("VDocPersistence", Organization.class, organization.getId());
		assertEquals("CM-org", found.getName());

		// each reread within one transaction, after a change written in SQL behind the entity manager
		TransactionHelper.beginTransaction();
		try {
			Organization read = (Organization) core.getDomainObject("VDocPersistence", Organization.class, organization.getId());
			// The name change is made on the managed object and never saved. The detached copy
			// read next still has the stored name.
			read.setName("CM-unsaved");
			Organization detached = (Organization) core.getDetachedDomainObject("VDocPersistence", Organization.class, organization.getId().toLong());
			assertNotSame(read, detached);
			assertEquals("CM-org", detached.getName(), "the detached object is the stored state");

			// The SQL-written name can be seen only after this flush: the next getEntityObject
			// returns CM-sql1.
			core.flush("VDocPersistence", true, OrganizationEntity.class);
			rename(organization, "CM-sql1");
			assertEquals("CM-sql1", ((OrganizationEntity) core.getEntityObject("VDocPersistence", OrganizationEntity.class, organization.getId())).name);
			rename(organization, "CM-sql2");
			// The second SQL change is not seen, because the entity manager returns the object it
			// already holds.
			assertEquals("CM-sql1", ((OrganizationEntity) core.getEntityObject("VDocPersistence", OrganizationEntity.class, organization.getId())).name,
					"still the entity manager's copy");
			// Evicting this id makes the next read go to the database, which now gives CM-sql2.
			core.clearHibernateCache(Organization.class, organization.getId().toLong());
			assertEquals("CM-sql2", ((OrganizationEntity) core.getEntityObject("VDocPersistence", OrganizationEntity.class, organization.getId())).name);

			core.setFlushMode("VDocPersistence", false);
			// Flush mode is set back to true before the commit.
			core.setFlushMode("VDocPersistence", true);
		} finally {
			// The commit in finally ends the transaction even when an assertion fails.
			TransactionHelper.commitTransaction();
		}
		rename(organization, "CM-sql3");
		// After the commit, forceEntityReload reads the row again and sees CM-sql3.
		assertEquals("CM-sql3", ((OrganizationEntity) core.forceEntityReload("VDocPersistence", OrganizationEntity.class, organization.getId().toLong())).name);

		assertThrows(EJBTransactionRequiredException.class, () -> core.setFlushMode("VDocPersistence", false));
	}

	@Test
	void aDeleteRolledBackLeavesTheObjectSavable() {
		Organization organization = organization("CM-kept", null);
		user("cm-member", null, organization);

		// The member still points to the organization, so the delete throws. The same object can
		// still be renamed and saved afterwards.
		assertThrows(RuntimeException.class, () -> organization.delete(sysadminContext), "a member still refers to it");
		organization.setName("CM-renamed");
		organization.save(sysadminContext);
		assertEquals("CM-renamed", ((Organization) core.getDomainObject("VDocPersistence", Organization.class, organization.getId())).getName());
	}

	@Test
	void relationOverTheDirectoryObjects() throws Exception {
		User creator = user("cm-creator", null, organization("CM-creators", null));
		// Objects saved with this context have the creator as their createdBy.
		UserContext context = new UserContext(creator);
		Organization organization = new Organization();
		organization.setName("CM-made");
		organization.save(context);
		Group group = new Group();
		group.setName("CM-made-group");
		group.save(context);
		User user = new User("cm-made");
		user.setLastName("Made");
		user.setOrganization(organization);
		user.save(context);

		// Read from the creator's side, the createdBy relation holds the three objects made above,
		// one of each entity class. They are compared by simple class name, sorted.
		Collection<?> made = (Collection<?>) core.getLazyManyObject("VDocPersistence", DirectoryObjectEntity.class, UserEntity.class,
				creator.getEntity(), "createdBy", null, false, null, null);
		assertEquals(List.of("GroupEntity", "OrganizationEntity", "UserEntity"), made.stream().map(entity -> entity.getClass().getSimpleName()).sorted().toList());
	}
}
