/*
 * Walks every project, each of its catalogs and each list of type 803, and rewrites that list's
 * storage list so its left-table and display-property references are rebuilt from the resources
 * they resolve to. One extension context is shared by both rewrites of a list, then the list is
 * saved without events. A failure on any list is rethrown as a VDocException and ends the task.
 */
package com.galtefen.vdoc.update.migration.v15;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

import java.util.Map;

/**
 * The <code>FixStorageListUrilExtension</code> class
 * rewrites the left table and display property URIs of all storage lists
 * using the current protocol URI syntax.
 */
public class FixStorageListUrilExtension extends BaseTaskExtension {
	
	protected void execute(Map<String, String> parameters) throws Exception {
		for(Project project : VDocManagers.getProjectManager().getProjects()){
			for(Catalog catalog : VDPManagers.getCatalogManager().getCatalogsByProject(project)){
				fixCatalog(catalog);
			}
		}
		getLogger().info("Task \"FixStorageListExtension\" finish successfully");
	}

	private static void fixCatalog(Catalog catalog){
		for(List list : catalog.getLists()){
			if(list.getType() == 803){
				fixList(list);
			}
		}
	}
	
	private static void fixList(List list){
		StorageList storageList = list.getStorageList();
		if(storageList != null){
			try{
				IExtensionContext context = new ExtensionContext();
				fixLeftTable(storageList, context);
				fixProperty(storageList, context);
				// The rewritten storage list is set back on the list before saving, so the save
				// carries the new URIs.
				list.setStorageList(storageList);
				list.saveNoEvents();
			}catch(Exception e){
				// Rethrowing ends the loops in execute, so any lists after the failing one stay
				// unfixed.
				throw new VDocException(e);
			}
		}
	}
	
	private static void fixProperty(StorageList storageList, IExtensionContext context){
		String propDisplayId = storageList.getPropDisplayUri();
		// An unresolved URI keeps its old value; a resolved resource of another type throws
		// ClassCastException, which fixList wraps.
		Property property = (Property)ProtocolURIHelper.getResource(propDisplayId);
		if(property != null){
			storageList.setPropDisplayUri(ProtocolURIHelper.getResourceUri(property, true, context));
		}
	}

	private static void fixLeftTable(StorageList storageList, IExtensionContext context){
		String id = storageList.getLeftTable();
		// Same rule as fixProperty: no resource leaves the value unchanged.
		StorageResourceDefinition srd = (StorageResourceDefinition)ProtocolURIHelper.getResource(id);
		if(srd != null){
			storageList.setLeftTable(ProtocolURIHelper.getResourceUri(srd, true, context));
		}
	}

}
