/*
 * Integration tests of a storage definition's security table. Each test creates a catalog, a
 * storage definition with its table and stored resources, then activates the security path. It
 * then saves and deletes permissions and checks the table's rows, read with plain SQL, against
 * checkPermission for users. The first test follows an organization filter when its organization
 * moves under another parent. The second shows a level -1 permission on one resource cutting it
 * off from the rows it inherits from the definition.
 */
package com.galtefen.vdoc.directory;

import static com.galtefen.vdoc.directory.DirectoryTest.organization;
import static com.galtefen.vdoc.directory.DirectoryTest.sysadminContext;
import static com.galtefen.vdoc.directory.DirectoryTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.CoreModule;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.managers.SecurityTableManagerLocal;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.storage.tool.SQL;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The security table of a storage definition, filled by the permissions' events.
 */
class SecurityTableTest {

	/**
	 * Set once in start and shared by every helper and test.
	 */
	static SecurityTableManagerLocal securityTables;

	@BeforeAll
	static void start() throws Exception {
		// Starts the shared directory test environment before the manager is fetched.
		DirectoryTest.start();
		securityTables = VDocManagers.getSecurityTableManager();
	}

	static StorageResourceDefinition definition(String name) {
		// The catalog is persisted before the definition that refers to it, both in one
		// transaction that is committed before the table is created.
		TransactionHelper.beginTransaction();
		Catalog catalog = new Catalog(name, name, 2);
		StorageResourceDefinition definition = new StorageResourceDefinition(catalog, name, name);
		TransactionHelper.getEntityManager().persist(catalog);
		TransactionHelper.getEntityManager().persist(definition);
		TransactionHelper.commitTransaction();
		securityTables.createSecurityTable(definition);
		return definition;
	}

	static Resource resource(StorageResourceDefinition definition, String name) {
		return VDPManagers.getWorkflowManager().createStorageResource(definition, "sysadmin", name);
	}

	static boolean allowed(User user, Resource resource) {
		// Reloads the resource by key and definition so the check sees its stored state rather
		// than the object the test holds.
		Resource stored = VDPManagers.getResourceManager().getResourceWithDefinition(resource.getKey(), resource.getDefinition());
		return securityTables.checkPermission(new SecurityContext(user), stored);
	}

	static Permission permission(Object object, String type, User subject, int level) {
		// The object must implement IProtocolSupport; its URI becomes the permission's object, the
		// second argument its type, and the level is set before save fills the table.
		Permission permission = new Permission(((com.galtefen.vdoc.sdk.supports.IProtocolSupport) object).getProtocolURI(false), type,
				subject.getProtocolURI(), 1);
		permission.setPermissionLevel(level);
		permission.save();
		return permission;
	}

	static String rows(StorageResourceDefinition definition, String column) throws Exception {
		StringBuilder rows = new StringBuilder();
		// Rows are ordered by the first column and each is followed by ';', so two rows give
		// "a;b;" and none gives "".
		try (Connection connection = SQL.getConnection();
				ResultSet rs = connection.createStatement().executeQuery("SELECT " + column + " FROM " + definition.getSecurityTableName() + " ORDER BY 1")) {
			while (rs.next()) {
				rows.append(rs.getString(1)).append(";");
			}
		}
		return rows.toString();
	}

	@Test
	void permissionsFillTheSecurityTableAndFollowAMove() throws Exception {
		StorageResourceDefinition definition = definition("ST-job");
		// A new definition's table starts empty.
		assertEquals("", rows(definition, "securityId"));
		Resource resource = resource(definition, "ST-job-1");
		securityTables.activateResourceDefinitionStorageSecurityPath(definition);
		Organization from = organization("ST-from", null);
		Organization to = organization("ST-to", null);
		Organization moved = organization("ST-moved", from);
		Organization below = organization("ST-below", moved);
		User granted = user("st-granted", null, below);
		User other = user("st-other", null, below);

		// A generic permission on the whole definition, filtered on the moved organization; both
		// users sit below it, but only granted is the subject.
		Permission permission = new Permission(definition.getProtocolURI(), definition.getProtocolURI(), granted.getProtocolURI(), 1);
		permission.setOrganizationFilter(moved, 2);
		permission.save();
		assertEquals(permission.getId() + ";", rows(definition, "permissionId"));
		// convertId on a name that is not a number yields a key for which getPermission finds
		// nothing.
		assertNull(VDocManagers.getSecurityManager().getPermission(((CoreModule) Modules.getPortalModule()).convertId("ST-job")), "a key that is no number");
		assertTrue(allowed(granted, resource));
		assertFalse(allowed(other, resource));

		moved.setParent(to);
		moved.save(sysadminContext);
		// Security paths are ids each followed by '/', so after the move the path of moved is the
		// path of to plus its id, and below's path extends that.
		String movedPath = to.getSecurityPath() + moved.getId() + "/";
		assertEquals(movedPath + below.getId() + "/", ((Organization) VDocManagers.getCoreManager().getDomainObject("VDocPersistence", Organization.class, below.getId())).getSecurityPath());
		// The filter's row now holds the new path of moved followed by '%'.
		assertEquals(movedPath + "%;", rows(definition, "organizationPath"));
		// Reloaded so the check uses the user's organization path as stored after the move.
		granted = VDocManagers.getDirectoryManager().getUserByLogin("st-granted");
		assertTrue(allowed(granted, resource), "the user's organization moved with the filter");

		permission.delete();
		// Deleting the only permission removes its row.
		assertEquals("", rows(definition, "securityId"));
		assertFalse(allowed(granted, resource));
	}

	@Test
	void stopCutsTheInheritedRowsUntilItIsRemoved() throws Exception {
		StorageResourceDefinition definition = definition("ST-stop");
		Resource kept = resource(definition, "ST-stop-kept");
		Resource stopped = resource(definition, "ST-stop-stopped");
		securityTables.activateResourceDefinitionStorageSecurityPath(definition);
		User granted = user("st-stop-granted", null, organization("ST-stop", null));

		// Level 0 on the definition gives granted a row for every resource; level -1 with type
		// THIS on one resource is the stop.
		Permission generic = permission(definition, definition.getProtocolURI(), granted, 0);
		Permission stop = permission(stopped, "THIS", granted, -1);
		assertTrue(allowed(granted, kept));
		assertFalse(allowed(granted, stopped));
		// Only the generic permission's id remains, as the stop removes the stopped resource's
		// inherited row.
		assertEquals(generic.getId() + ";", rows(definition, "permissionId"), "no row left for the stopped resource");

		Permission own = permission(stopped, "THIS", granted, 0);
		assertTrue(allowed(granted, stopped), "its own permission still applies");
		own.delete();
		assertFalse(allowed(granted, stopped));

		// Deleting the stop brings the inherited row back; deleting the generic permission
		// afterwards leaves the table empty.
		stop.delete();
		assertTrue(allowed(granted, stopped), "back to the inherited rows");
		generic.delete();
		assertFalse(allowed(granted, kept));
		assertEquals("", rows(definition, "securityId"));
	}
}
