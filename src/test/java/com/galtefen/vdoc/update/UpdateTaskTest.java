/*
 * Runs two update tasks through the portal module and checks their effect. executeTask borrows the
 * portal module, runs the given task class with its parameters and releases the module in finally.
 * The first test builds a project, catalog, table and storage list whose URIs hold the generated
 * table key and property identifier, then expects the task to rewrite them by names. The second
 * test runs the extended-attribute task twice and expects exactly one such property on each
 * structure type.
 */
package com.galtefen.vdoc.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.classes.StructuresManager;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdoc.update.directory.CreateStructureExtendedAttributePropertyExtension;
import com.galtefen.vdoc.update.migration.v15.FixStorageListUrilExtension;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The update tasks of 043 and 044, run by the portal module's executeTask.
 */
class UpdateTaskTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
	}

	static void executeTask(Class<?> task, Map<String, String> parameters) throws Exception {
		IPortalModule portalModule = Modules.getPortalModule();
		try {
			portalModule.executeTask(task, parameters);
		} finally {
			// Released in finally, so the module is released even when the task throws.
			Modules.releaseModule(portalModule);
		}
	}

	@Test
	void storageListUrisAreRewrittenByNames() throws Exception {
		Project project = new Project("Stock44", "Stock44");
		TransactionHelper.beginTransaction();
		Catalog catalog = new Catalog("Items44", "Items", 1);
		catalog.setProject(project.getName());
		StorageResourceDefinition table = new StorageResourceDefinition(catalog, "Item", "Item");
		Property label = new Property(table, "label", "Label", 0);
		table.getAllProperties().add(label);
		StorageList storageList = new StorageList();
		List list = new List(catalog, "itemList", 803);
		// Catalog and table are persisted and committed before the table key and the property's
		// persistence identifier are read for the URIs.
		TransactionHelper.getEntityManager().persist(catalog);
		TransactionHelper.getEntityManager().persist(table);
		TransactionHelper.commitTransaction();
		// Both URIs are written in identifier form: PREFIX plus the table key, and PREFIX plus the
		// property's persistence identifier.
		storageList.setLeftTable(ProtocolURIHelper.PREFIX + "resourceDefinition/" + table.getKey());
		storageList.setPropDisplayUri(ProtocolURIHelper.PREFIX + "property/" + Transactions.unit("VDocPersistence").getPersistenceUnitUtil().getIdentifier(label));
		list.setStorageList(storageList);
		list.saveNoEvents();

		executeTask(FixStorageListUrilExtension.class, new HashMap<String, String>());

		// Reads the first list of the project's first catalog, which here is the list created
		// above.
		StorageList fixed = VDPManagers.getCatalogManager().getCatalogsByProject(project).get(0).getLists().get(0).getStorageList();
		// After the task the URIs name project, catalog with its version, table and property, and
		// they still resolve to the same table and property.
		assertEquals("uril://vdoc/resourceDefinition//Stock44/Items44:1/Item", fixed.getLeftTable());
		assertEquals("uril://vdoc/property//Stock44/Items44:1/Item/label", fixed.getPropDisplayUri());
		assertEquals(table.getKey(), ((ResourceDefinition) ProtocolURIHelper.getResource(fixed.getLeftTable())).getKey());
		assertEquals("Label", ((Property) ProtocolURIHelper.getResource(fixed.getPropDisplayUri())).getLabel());
	}

	@Test
	void structureTypesGetTheExtendedAttributeOnce() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("name", "sys_Badge43");
		parameters.put("label", "Badge");
		parameters.put("type", "number");
		// The same parameters are run twice; the count check below shows the second run adds no
		// copy.
		executeTask(CreateStructureExtendedAttributePropertyExtension.class, parameters);
		executeTask(CreateStructureExtendedAttributePropertyExtension.class, parameters);
		assertTrue(new StructuresManager().getChildrenRecursive(null).contains("sys_User"));
		for (String type : new StructuresManager().getChildrenRecursive(null)) {
			ResourceDefinition definition = (ResourceDefinition) ProtocolURIHelper
					.getResource("uril://vdoc/resourceDefinition//sys_DirectoryProject/sys_Directory:4/" + type);
			assertEquals(1, definition.getAllProperties().stream().filter(p -> p.getName().equals("sys_Badge43")).count());
			// The type parameter number is stored as type code 16 on every structure type.
			assertEquals(16, definition.getProperty("sys_Badge43").getType());
		}
	}
}
