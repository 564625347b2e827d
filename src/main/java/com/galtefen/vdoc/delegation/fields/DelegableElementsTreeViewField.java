/*
 * Shows, as a checkbox tree, the elements one delegation line can delegate: the catalogs of each
 * project with their workflow containers, workflow versions and delegable manual tasks, and the
 * databases and document types read from the document-management connections. init creates the
 * tree control and calls retrieveDelegableElements. That method reads this field's own value and
 * the delegableElements value of every line in the parent instance's delegationArray, then builds
 * only the nodes still open to this line. Selection moves both ways. handleParams and updateValue
 * turn selected nodes back into DelegableData values stored as the field value, while
 * updateControl walks the tree and selects the nodes whose parsed value matches a stored entry.
 */
package com.galtefen.vdoc.delegation.fields;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.delegation.utils.DatabaseConnectionInfo;
import com.galtefen.vdoc.delegation.utils.DelegableData;
import com.galtefen.vdoc.delegation.utils.DelegationUtils;
import com.galtefen.vdoc.delegation.utils.DocumentManagementDatabaseAccess;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.document.fields.base.BaseWorkflowField;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlJavascriptTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.DefaultJavascriptTreeViewNode;
import com.galtefen.vdp.ui.framework.widgets.tree.JavascriptTreeViewNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * Beyond its base class, the field keeps the tree control that is both rendered and read back, and
 * a flag raised while the tree is built.
 */
public class DelegableElementsTreeViewField extends BaseWorkflowField {

	/**
	 * Null until init creates and fills it, which is why setEditable and setMandatory test it
	 * before use.
	 */
	private CtlJavascriptTreeView treeView;
	
	/**
	 * Starts false and is only set to true, inside retrieveDelegableElements; nothing in this
	 * class clears it again, so callers read it through isErrorVdocOpen after init.
	 */
	private boolean errorVdocOpen;
	
	public boolean isErrorVdocOpen() {
		return errorVdocOpen;
	}

	public void setErrorVdocOpen(boolean errorVdocOpen) {
		this.errorVdocOpen = errorVdocOpen;
	}

	public CtlJavascriptTreeView getTreeView() {
		return treeView;
	}

	public void setTreeView(CtlJavascriptTreeView treeView) {
		this.treeView = treeView;
	}

	/**
	 * The tree control is returned itself, not wrapped or copied, so the same control object is
	 * handed out on every call.
	 */
	public IWritable render() throws RenderException {
		
		// The navigator issues an id for this field, and stamping it on the control ties the
		// rendered tree to this field.
		String registeredId = getNavigator().registerWidget(this);
		
		treeView.setRegisteredId(registeredId);
		
		return treeView;
	}

	/**
	 * The previous value is replaced, not merged, by whatever the nodes' selection state holds at
	 * this moment.
	 */
	public void updateValue() {
		
		setValue(treeViewToCollection());
	}
	
	/**
	 * Retrieves the values of the selected tree view nodes and returns them in a collection.
	 * @return a collection of selected values of the tree view
	 */
	private Collection treeViewToCollection() {
		
		// Each top-level node starts its own depth-first walk; in the tree built by
		// retrieveDelegableElements there is at most one such node, the all-elements root.
		Collection result = new ArrayList();
		
		Iterator iterChildren = treeView.getChildren().iterator();
		while (iterChildren.hasNext()) {
			JavascriptTreeViewNode node = (JavascriptTreeViewNode) iterChildren.next();
			
			result.addAll(treeViewNodeToCollection(node));
		}
		
		return result;
	}
	
	/**
	 * Pre-order recursion: a selected node adds its own DelegableData, then every child is visited
	 * whether or not this node is selected, so selection is read node by node and not inherited.
	 * With a selected root and one selected child out of three, the result holds two entries, the
	 * root's first.
	 */
	private Collection treeViewNodeToCollection(JavascriptTreeViewNode treeViewNode) {
		
		Collection result = new ArrayList();
		
		if (treeViewNode.isSelected()) {
			result.add(treeViewNodeToDelegableData(treeViewNode));
		}
		
		Iterator iterChildren = treeViewNode.getChildren().iterator();
		while (iterChildren.hasNext()) {
			
			JavascriptTreeViewNode node = (JavascriptTreeViewNode) iterChildren.next();
			
			result.addAll(treeViewNodeToCollection(node));
		}
				
		return result;
	}

	/**
	 * A null value leaves every node as it is; otherwise each top-level node is synchronised
	 * recursively, which selects the matches and also clears nodes that no longer match.
	 */
	public void updateControl() {
		
		Collection selectedValues = (Collection) getValue();
		
		if (selectedValues != null) {

			Iterator iterChildren = treeView.getChildren().iterator();
			while (iterChildren.hasNext()) {
				JavascriptTreeViewNode node = (JavascriptTreeViewNode) iterChildren.next();
				
				synchronizeSelection(selectedValues, node);
			}
		}
	}

	/**
	 * Selects the tree view nodes which are included in the selectedValues collection.
	 * @param selectedValues a collection of values whose tree view nodes should be selected
	 * @param treeViewNode the root tree view node
	 */
	private void synchronizeSelection(Collection selectedValues, JavascriptTreeViewNode treeViewNode) {
		
		// The parent is settled before its children, because the recursion below runs after this
		// step, so its state here is final. A selected parent forces the child selected without
		// any lookup, so one stored catalog entry selects every container, workflow and task
		// beneath that catalog.
		if (treeViewNode.getParent() != null && treeViewNode.getParent().isSelected()) {
			
			treeViewNode.setSelected(true);
			
		} else {

			if (selectedValuesContainsTreeViewNode(selectedValues, treeViewNode)) {
				
				treeViewNode.setSelected(true);

				//Make sure the node is visible
				JavascriptTreeViewNode parentNode = treeViewNode.getParent();
				// Every ancestor up to the root gets expand state 1, the state the root receives
				// in delegableDataToTreeViewNode, so a matched node deep in the tree is shown
				// inside opened branches.
				while (parentNode != null) {
					
					parentNode.setExpandState(1);
					parentNode = parentNode.getParent();
				}
				
			} else {
				// Explicit deselection removes a selection left from an earlier pass, so the tree
				// ends up mirroring the value exactly.
				treeViewNode.setSelected(false);
			}
		}

		// Children run only after this node's state is set, which the parent test at the top of
		// this method depends on.
		Iterator iterChildren = treeViewNode.getChildren().iterator();
		while (iterChildren.hasNext()) {
			
			JavascriptTreeViewNode node = (JavascriptTreeViewNode) iterChildren.next();
			
			synchronizeSelection(selectedValues, node);
		}
	}
	
	/**
	 * Returns true if the selectedValues collection contains the delegable data corresponding to the tree view node specified by the 
	 * treeViewNode parameter.
	 * @param selectedValues a collection of values whose tree view nodes should be selected
	 * @param treeViewNode the tree view node to be examined
	 * @return true if selectedValues contains the delegable data corresponding to treeViewNode; false otherwise.
	 */
	private boolean selectedValuesContainsTreeViewNode(Collection<String> selectedValues, JavascriptTreeViewNode treeViewNode) {
		
		// The node's value is parsed once. It is then compared with equals against a DelegableData
		// parsed from each stored string in turn, stopping at the first match. An empty collection
		// returns false.
		DelegableData treeViewNodeDelegableData = treeViewNodeToDelegableData(treeViewNode);
		
		// Each element is read as a String, so the collection is expected to hold DelegableData
		// string forms like those handleParams stores.
		for (String selectedValue : selectedValues) {
			
			DelegableData selectedValueDelegableData = new DelegableData(selectedValue);
			
			if (selectedValueDelegableData.equals(treeViewNodeDelegableData)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Retrieves the list of delegable elements and assigns the list to the treeView.children property.
	 */
	private void retrieveDelegableElements() {

        // Holds only the roots; every other node is reached through its parent's children list,
        // because delegableDataToTreeViewNode appends each node to the parent it is given.
        ArrayList listForTreeView = new ArrayList();
        
        //Root Node :
        boolean isAllDelegablesNodeInTree = false;
        // Shared by the catalog pass and the document-management pass. Whichever pass first finds
        // something visible creates it, and the isAllDelegablesNodeInTree guard at both creation
        // points keeps it to a single instance.
        JavascriptTreeViewNode allDelegablesNode = null;
        try {
        	
            //Catalog Nodes :
	        boolean isAllCatalogsNodeInTree = false;
	        // Created at most once, under the same visibility test as the first catalog node, and
	        // hung beneath the all-elements root.
	        JavascriptTreeViewNode allCatalogsNode = null;
	
	        //get the contextOwner
            IContext context = getWorkflowModule().getContextByLogin("sysadmin");            
            	        
	        //create some list of delegableData to compare with the list retrieved on the consultation task value.

            //list to check if the current "DLG_ALL" has been selected:
            Collection listAllCurrentDelegableDataSelected = new ArrayList();
            // These flags note global selections in this field's own value; of the three, only the
            // document-management one is read again, in the warning test near the end.
            boolean  bCurrentDelegableAllDelegableDataSelected = false;          
            boolean  bCurrentVdpDelegableAllDelegableDataSelected = false;
            boolean  bCurrentDmDelegableAllDelegableDataSelected = false;
            //list to check if the element has been selected:
            Collection listCurrentCatalogDelegableDataSelected = new ArrayList();
            // Per-type lists of the entries held by this field itself. At each level they set the
            // add flags, which keep an element this line already holds visible even when it also
            // counts as taken.
            Collection listCurrentWorkFlowContainersDelegableDataSelected = new ArrayList();
            Collection listCurrentWorkFlowsDelegableDataSelected = new ArrayList();
            Collection listCurrentTasksManualDelegableDataSelected = new ArrayList();
            
            Collection listCurrentDataBaseDelegableDataSelected = new ArrayList();
            Collection listCurrentDocumentTypeDelegableDataSelected = new ArrayList();
            //Contain all the selection of all the delegation on database and document type selected.
            Collection listAllDmDelegableDataSelected = new ArrayList();

    	    // With no value, the collection stays an empty list, so every level below takes the
    	    // branch that consults only the lines' combined selections.
    	    if (getValue() != null) {

    	    	// From here the local name refers to the field's own value collection; it is
    	    	// iterated, never modified.
    	    	listAllCurrentDelegableDataSelected = (Collection)getValue();
    	    	
	    	    for(Iterator iterCollectionTasks = listAllCurrentDelegableDataSelected.iterator();iterCollectionTasks.hasNext();){
	    	    	
	    	    	String currentSelectedDelegableInfo = (String) iterCollectionTasks.next();	    	    	
	    	    	// Each stored string is parsed into a DelegableData; entries whose type
	    	    	// matches none of the tests below go into no list and are ignored.
	    	    	DelegableData delegableData = new DelegableData(currentSelectedDelegableInfo);	    	    	
	    	       	    	    	
	    	    	//add a value to the list of the selected element:
	    	    	if (delegableData.getType().equals("DLG_ALL")){
	    	    		
	    	    		bCurrentDelegableAllDelegableDataSelected = true;
	    	    		
	    	    	} else if (delegableData.getType().equals("VDP_DLG_ALL")){
	    	    		
	    	    		bCurrentVdpDelegableAllDelegableDataSelected = true;

	    	    	} else  if (delegableData.getType().equals("DM_DLG_ALL")){
	    	    		
	    	    		bCurrentDmDelegableAllDelegableDataSelected = true;
	    	    			    	    		
	    	    	} else if (delegableData.getType().equals(DelegableData.VDP_CATALOG)){
	    	    		
	    	    		listCurrentCatalogDelegableDataSelected.add(delegableData);
	    	    		
	    	    	} else if (delegableData.getType().equals(DelegableData.VDP_WORKFLOW_CONTAINER)){
	
	    	    		listCurrentWorkFlowContainersDelegableDataSelected.add(delegableData);

	    	    	} else if (delegableData.getType().equals(DelegableData.VDP_WORKFLOW)){

	    	    		listCurrentWorkFlowsDelegableDataSelected.add(delegableData);

	    	    	} else if (delegableData.getType().equals(DelegableData.VDP_TASK)){
	    	    		
	    	    		listCurrentTasksManualDelegableDataSelected.add(delegableData);
	    	    		
	    	    	} else if (delegableData.getType().equals("DM_DLG_ON_DATABASE")){
	    	    	
	    	    		listCurrentDataBaseDelegableDataSelected.add(delegableData);
	    	    		
	    	    	} else if (delegableData.getType().equals("DM_DLG_ON_DOCUMENT_TYPE")){
	    	    		
	    	    		listCurrentDocumentTypeDelegableDataSelected.add(delegableData);
	    	    		
	    	    	}
	    	    }
	    	}
    	    
            //all elements of the delegationArray have to be checked:
    	    
            //get all the delegable element from all the other delegationlines.
    	    //list to check if the "DLG_ALL" has been selected:
            Collection listAllDelegationArray = getWorkflowInstance().getParentInstance().getLinkedResources("delegationArray");
            
            // The same split as above, but gathered from every line of the parent's
            // delegationArray, this field's line included when it is listed there; these sets
            // decide what counts as already taken.
            boolean  bAllDelegableAllDelegableDataSelected = false;            
            boolean  bAllVdpDelegableAllDelegableDataSelected = false;
            boolean  bAllDmDelegableAllDelegableDataSelected = false;
            //list to check if the element has been selected:
            Collection listAllCatalogDelegableDataSelected = new ArrayList();
            Collection listAllWorkFlowContainersDelegableDataSelected = new ArrayList();
            Collection listAllWorkFlowsDelegableDataSelected = new ArrayList();
            Collection listAllTasksManualDelegableDataSelected = new ArrayList();
            
            Collection listAllDataBaseDelegableDataSelected = new ArrayList();
            Collection listAllDocumentTypeDelegableDataSelected = new ArrayList();

    	    // Each array element is a linked resource whose delegableElements value is read as a
    	    // collection of DelegableData strings.
    	    for(Iterator iterDelegationArray =listAllDelegationArray.iterator();iterDelegationArray.hasNext();){
    	    	
    	    	ILinkedResource delegationLine = (ILinkedResource)iterDelegationArray.next();
    	    	
    	    	Collection listAllSelectedDelegables = (Collection) delegationLine.getValue("delegableElements");
    	    	// A line with no selection contributes nothing.
    	    	if (listAllSelectedDelegables == null) {
    	    		continue;
    	    	}
    	    	
    	    	for(Iterator iterSelectedDelegable = listAllSelectedDelegables.iterator();iterSelectedDelegable.hasNext();){
    	    
    	    		String selectedDelegableInfo = (String) iterSelectedDelegable.next();
                	DelegableData delegableData = new DelegableData(selectedDelegableInfo);
    	    		
    	    		//add a value to the list of the selected element:
                	if (delegableData.getType().equals("DLG_ALL")){
                		
                		bAllDelegableAllDelegableDataSelected = true;
                		
                	} else if (delegableData.getType().equals("VDP_DLG_ALL")){
                		
                		bAllVdpDelegableAllDelegableDataSelected = true;
                	
                	} else  if (delegableData.getType().equals("DM_DLG_ALL")){
                		
                		bAllDmDelegableAllDelegableDataSelected = true;
        	    		
        	    	} else if (delegableData.getType().equals(DelegableData.VDP_CATALOG)){
        	    		
        	    		listAllCatalogDelegableDataSelected.add(delegableData);
        	    		
        	    	} else if (delegableData.getType().equals(DelegableData.VDP_WORKFLOW_CONTAINER)){

        	    		listAllWorkFlowContainersDelegableDataSelected.add(delegableData);

        	    	} else if (delegableData.getType().equals(DelegableData.VDP_WORKFLOW)){

        	    		listAllWorkFlowsDelegableDataSelected.add(delegableData);

        	    	} else if (delegableData.getType().equals(DelegableData.VDP_TASK)){
        	    		
        	    		listAllTasksManualDelegableDataSelected.add(delegableData);
        	    		
        	    	} else if (delegableData.getType().equals("DM_DLG_ON_DATABASE")){
        	    		
        	    		listAllDataBaseDelegableDataSelected.add(delegableData);
        	    		// Database and document-type entries are also pooled into one combined
        	    		// document-management list, in addition to their per-type lists.
        	    		listAllDmDelegableDataSelected.add(delegableData);
        	    		
        	    	} else if (delegableData.getType().equals("DM_DLG_ON_DOCUMENT_TYPE")){
        	    		
        	    		listAllDocumentTypeDelegableDataSelected.add(delegableData);
        	    		listAllDmDelegableDataSelected.add(delegableData);
        	    	}
    	    	}
    	    }
    	    
    	    // Catalogs are collected project by project in the logged-on user's context, with the
    	    // type argument fixed at 0, and merged into one list before sorting.
    	    List catalogs = new ArrayList();
    	    List projects = VDocServices.getProjectService().getProjects(getWorkflowModule().getLoggedOnUserContext());
    	    Iterator iterProjects = projects.iterator();
    	    while (iterProjects.hasNext()) {
    	    	
    	    	Project project = (Project) iterProjects.next();
    	    	
    	    	catalogs.addAll(VDPServices.getCatalogService().getCatalogsByTypeAndProject(getWorkflowModule().getLoggedOnUserContext(), 0, project));
    	    }
    	    // Ordered by label with String.compareTo, so the order is case-sensitive and catalogs
    	    // of different projects interleave.
    	    Collections.sort(catalogs, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					ICatalog catalog0 = (ICatalog) arg0;
					ICatalog catalog1 = (ICatalog) arg1;
					return catalog0.getLabel().compareTo(catalog1.getLabel());
				}
			});
    		  
            // No catalog, container or workflow node is created when the element is met. Nodes are
            // built only inside the task loop once a task proves visible, so a catalog without any
            // visible delegable task never appears.
            for(Iterator iterCatalogs = catalogs.iterator();iterCatalogs.hasNext();){
            	
            	ICatalog catalog = (ICatalog)iterCatalogs.next();

            	// System catalogs are not offered for delegation.
            	if(catalog.isSystem()) {
            		
            		continue;
            	}

            	// Per element, add means this field's own value holds it, found means some line's
            	// value holds it, and inTree means its node was already built in this pass.
            	boolean addCatalogToNode = false;
            	boolean isCatalogFound = false;
            	boolean isCatalogInTree = false; 
            	
            	// The catalog is wrapped in a DelegableData so that it can be compared with equals
            	// against the parsed selections.
            	DelegableData catalogData = new DelegableData(catalog);
            	
            	// The add lookup runs only when this field has a selection; otherwise add stays
            	// false and visibility depends on the lines' combined selections alone.
            	if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
            		
            		for(Iterator iterListCurrentDelegableDataSelected = listCurrentCatalogDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
            			
            			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
            			// The first equal entry settles the add flag, and the loop stops there.
            			if(delegable.equals(catalogData)){
            				
            				addCatalogToNode = true;
            				break;
            			}
            		}
            		
	            	// Any line holding the same catalog marks it found, which hides it further
	            	// down unless the add flag is also set.
	            	for(Iterator iterSelectedDelegable = listAllCatalogDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
	            		
	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
	            		
	            		if(delegable.equals(catalogData)){
	            			
	            			isCatalogFound = true;
	            		}
	            		
	            		if(isCatalogFound){
	            			break;
	            		}
	            	}
            		
            	} else {
            		
	            	// The same all-lines lookup as above, for a field that holds nothing itself.
	            	for(Iterator iterSelectedDelegable = listAllCatalogDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
	            		
	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
	            		
	            		if(delegable.equals(catalogData)){
	            			
	            			isCatalogFound = true;
	            		}
	            		
	            		if(isCatalogFound){
	            			
	            			break;
	            		}
	            	}
            	}

            	// Stays null until the first visible task of this catalog builds it; later
            	// containers of the same catalog reuse it as their parent.
            	JavascriptTreeViewNode catalogNode = null;
            	
            	//create a list.
                ArrayList workFlowContainers=new ArrayList(getWorkflowModule().getWorkflowContainers(context,catalog));                
                // Containers are fetched with the context obtained for the sysadmin login, copied
                // into a list and sorted by label.
                Collections.sort(workFlowContainers, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						IWorkflowContainer workflowContainer0 = (IWorkflowContainer) arg0;
						IWorkflowContainer workflowContainer1 = (IWorkflowContainer) arg1;
						return workflowContainer0.getLabel().compareTo(workflowContainer1.getLabel());
					}
				});
            	
                Iterator iterWorkFlowContainers=workFlowContainers.iterator();     
                
                while(iterWorkFlowContainers.hasNext()) {
                	
                	IWorkflowContainer workflowContainer = (IWorkflowContainer)iterWorkFlowContainers.next();
                	
                	boolean addWorkflowContainerToNode = false;
                	boolean isWorkflowContainerFound = false;
                	boolean isWorkflowContainerInTree = false; 
                	
                	DelegableData workflowContainerData = new DelegableData(workflowContainer);
                	
                	// The same pair of lookups as at catalog level, against the container lists.
                	if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
                		
                		for(Iterator iterListCurrentDelegableDataSelected = listCurrentWorkFlowContainersDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
                			
                			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
                			if(delegable.equals(workflowContainerData)){
                				
                				addWorkflowContainerToNode = true;
                				break;
                			}
                		}
                		
    	            	for(Iterator iterSelectedDelegable = listAllWorkFlowContainersDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
    	            		
    	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
    	            		
    	            		if(delegable.equals(workflowContainerData)){
    	            			
    	            			isWorkflowContainerFound = true;
    	            		}
    	            		
    	            		if(isWorkflowContainerFound){
    	            			break;
    	            		}
    	            	}
                		
                	} else {
                		
    	            	for(Iterator iterSelectedDelegable = listAllWorkFlowContainersDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
    	            		
    	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
    	            		
    	            		if(delegable.equals(workflowContainerData)){
    	            			
    	            			isWorkflowContainerFound = true;
    	            		}
    	            		
    	            		if(isWorkflowContainerFound){
    	            			
    	            			break;
    	            		}
    	            	}
                	}
                	
                	// Null until the first visible task inside this container builds it; the
                	// remaining versions of the same container reuse it as their parent.
                	JavascriptTreeViewNode workflowContainerNode = null;
                	
                	//create a list.
                    ArrayList workFlows=new ArrayList(getWorkflowModule().getWorkflows(context,workflowContainer));
                    // Versions are ordered by their version number's compareTo, not by label.
                    Collections.sort(workFlows, new Comparator() {
    					public int compare(Object arg0, Object arg1) {
    						IWorkflow workflow0 = (IWorkflow) arg0;
    						IWorkflow workflow1 = (IWorkflow) arg1;
    						return workflow0.getVersionNumber().compareTo(workflow1.getVersionNumber());
    					}
    				});
                    
                    Iterator iterWorkFlows=workFlows.iterator();

                    
                    while(iterWorkFlows.hasNext()) {
                    	
        				IWorkflow workflow = (IWorkflow)iterWorkFlows.next();
                        
        				int workFlowStatus = workflow.getLifeCycleStatus() ;
						// Only versions whose life-cycle status is one of the four listed codes
						// are examined; any other status skips the version with all its tasks.
						if((2 != workFlowStatus) && (3 != workFlowStatus) && (1 != workFlowStatus) && (4 != workFlowStatus)) {
							
							continue;
						}
						
                    	boolean addWorkflowToNode = false;
	                	boolean isWorkflowFound = false;
	                	boolean isWorkFlowInTree = false; 
                    	
	                	DelegableData workflowData = new DelegableData(workflow);
	                	                    	
	                	// The same pair of lookups again, at workflow level.
	                	if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
	                		
	                		for(Iterator iterListCurrentDelegableDataSelected = listCurrentWorkFlowsDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
	                			
	                			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
	                			if(delegable.equals(workflowData)){
	                				
	                				addWorkflowToNode = true;
	                				break;
	                			}
	                		}
	                		
	    	            	for(Iterator iterSelectedDelegable = listAllWorkFlowsDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
	    	            		
	    	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
	    	            		
	    	            		if(delegable.equals(workflowData)){
	    	            			
	    	            			isWorkflowFound = true;
	    	            		}
	    	            		
	    	            		if(isWorkflowFound){
	    	            			break;
	    	            		}
	    	            	}
	                		
	                	} else {
	                		
	    	            	for(Iterator iterSelectedDelegable = listAllWorkFlowsDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
	    	            		
	    	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
	    	            		
	    	            		if(delegable.equals(workflowData)){
	    	            			
	    	            			isWorkflowFound = true;
	    	            		}
	    	            		
	    	            		if(isWorkflowFound){
	    	            			
	    	            			break;
	    	            		}
	    	            	}
	                	}
	                	
	                	// Null until the first visible task of this version builds it, then shared
	                	// by that version's later tasks.
	                	JavascriptTreeViewNode workflowNode = null;

	                	// Manual tasks are copied and sorted by label; tasks that do not allow
	                	// delegation are skipped just below and never get a node.
	                	ArrayList manualTasks = new ArrayList(workflow.getManualTasks());
		                Collections.sort(manualTasks, new Comparator() {
							public int compare(Object arg0, Object arg1) {
								ITask task0 = (ITask) arg0;
								ITask task1 = (ITask) arg1;
								return task0.getLabel().compareTo(task1.getLabel());
							}
						});
		                
                        Iterator iterManualTasks = manualTasks.iterator();
                        while(iterManualTasks.hasNext()){
                            
                            ITask task=(ITask) iterManualTasks.next();                            
                            
                            if(task.isDelegationAllowed()){
                              
                            	//create a list.
                            	DelegableData taskData = new DelegableData(task);                            	
                            	                            	                            	 
                                ArrayList userContextList = new ArrayList();
                                
                                boolean addTaskToNode = false;
        	                	boolean isTaskFound = false;
        	                	
                        		if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
                            		
                            		// The task-level lookups; unlike the levels above, their
                            		// result is then adjusted from the ancestors' flags.
                            		for(Iterator iterListCurrentDelegableDataSelected = listCurrentTasksManualDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
                            			
                            			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
                            			if(delegable.equals(taskData)){
                            				
                            				addTaskToNode = true;
                            				break;
                            			}
                            		}
                            		
                	            	for(Iterator iterSelectedDelegable = listAllTasksManualDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
                	            		
                	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
                	            		
                	            		if(delegable.equals(taskData)){
                	            			
                	            			isTaskFound = true;
                	            		}
                	            		
                	            		if(isTaskFound){
                	            			break;
                	            		}
                	            	}

                	            	// With a selection of its own, a task no line holds inherits
                	            	// the add flag from an ancestor this line holds. If this line
                	            	// holds catalog C and nobody holds task T of C,
                	            	// addCatalogToNode is true and T gets addTaskToNode, so T
                	            	// stays shown.
                	            	if(!isTaskFound && !addTaskToNode && (addCatalogToNode || addWorkflowContainerToNode || addWorkflowToNode)){
                	            		addTaskToNode = true;
                	            	}
                	            	// Otherwise, a task nobody holds counts as found when some
                	            	// line holds one of its ancestors, which hides it along with
                	            	// that ancestor.
                	            	if(!isTaskFound && !addTaskToNode && (isCatalogFound || isWorkflowContainerFound || isWorkflowFound)){
                	            		isTaskFound = true;
                	            	}
                            		
                            	} else {
                            		
                	            	for(Iterator iterSelectedDelegable = listAllTasksManualDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
                	            		
                	            		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
                	            		
                	            		if(delegable.equals(taskData)){
                	            			
                	            			isTaskFound = true;
                	            		}
                	            		
                	            		if(isTaskFound){
                	            			break;
                	            		}
                	            	}
                	            	
                	            	// Without a selection of its own, a task also counts as found
                	            	// when an ancestor is held by some line or any line holds
                	            	// DLG_ALL or VDP_DLG_ALL. Those global selections therefore
                	            	// hide every task from this line.
                	            	if(!isTaskFound && (isCatalogFound || isWorkflowContainerFound || isWorkflowFound ||
                	            							bAllDelegableAllDelegableDataSelected || bAllVdpDelegableAllDelegableDataSelected)){
                	            		
                	            		isTaskFound = true;
                	            	}
                            	}
                        		

                            	
                            	//now create the Node.
                            	if (!isAllDelegablesNodeInTree && (((!isCatalogFound || addCatalogToNode) && (!isWorkflowContainerFound || addWorkflowContainerToNode) && (!isWorkflowFound || addWorkflowToNode) && (!isTaskFound || addTaskToNode) && !isCatalogInTree) || (addTaskToNode && !isCatalogInTree))){
                            		                            		
    	                            // The test above passes when every level is either held by no
    	                            // line or held by this one and the catalog node is not built
    	                            // yet, or when this line holds the task itself. On its first
    	                            // pass the root is created and placed in listForTreeView.
    	                            DelegableData allElementsDelegableData = DelegableData.createAllElementsDelegableData();
    	                            
    	                            allDelegablesNode = delegableDataToTreeViewNode(allElementsDelegableData, null);
    	                                    
    	                            listForTreeView.add(allDelegablesNode);
    	                            
    	                            isAllDelegablesNodeInTree = true;
    	                        }
                                
                                // The all-catalogs node uses the same test, is built once and
                                // hangs beneath the root.
                                if (!isAllCatalogsNodeInTree && (((!isCatalogFound || addCatalogToNode) && (!isWorkflowContainerFound || addWorkflowContainerToNode) && (!isWorkflowFound || addWorkflowToNode) && (!isTaskFound || addTaskToNode) && !isCatalogInTree) || (addTaskToNode && !isCatalogInTree))){
	                                
	                            	DelegableData allCatalogDelegableData = DelegableData.createAllCatologsDelegableData();                        	
	                            	
	                            	allCatalogsNode = delegableDataToTreeViewNode(allCatalogDelegableData, allDelegablesNode);
	                            	
	                            	isAllCatalogsNodeInTree = true;
                                }                                
                                
                                // Built once per catalog under the all-catalogs node. When no line
                                // holds anything, every found flag is false, so the first
                                // delegable task builds root, all-catalogs, catalog, container and
                                // workflow nodes in one go; each later task of the same version
                                // only adds its own node.
                                if (((!isCatalogFound || addCatalogToNode) && (!isWorkflowContainerFound || addWorkflowContainerToNode) && (!isWorkflowFound || addWorkflowToNode) && (!isTaskFound || addTaskToNode) && !isCatalogInTree) || (addTaskToNode && !isCatalogInTree)){

	                            	catalogNode = delegableDataToTreeViewNode(catalogData, allCatalogsNode);
	                            	
	                            	isCatalogInTree = true;

                                }                                
                                
                                // The container test leaves out the catalog terms, and
                                // isWorkflowContainerInTree keeps one node per container.
                                if (((!isWorkflowContainerFound || addWorkflowContainerToNode) && (!isWorkflowFound || addWorkflowToNode) && (!isTaskFound || addTaskToNode) && !isWorkflowContainerInTree) || (addTaskToNode && !isWorkflowContainerInTree)){
	                            	
	                            	workflowContainerNode = delegableDataToTreeViewNode(workflowContainerData, catalogNode);	    	    
	                            	
	                            	isWorkflowContainerInTree = true;
                          		}
                                
                                // One node per version, under the container node built for this
                                // container.
                                if (((!isWorkflowFound || addWorkflowToNode) && (!isTaskFound || addTaskToNode) && !isWorkFlowInTree) || (addTaskToNode && !isWorkFlowInTree)){
	                            	
	                            	workflowNode = delegableDataToTreeViewNode(workflowData, workflowContainerNode);
	                            	
	                            	isWorkFlowInTree = true;
                          		}
                                
                                // The task node is added when this line holds the task, or when no
                                // line holds it directly or through an ancestor. If another line
                                // holds workflow W and this line holds nothing, W's tasks get
                                // isTaskFound true and no add flag, so neither they nor W get
                                // nodes; sibling versions still do.
                                if(addTaskToNode || !isTaskFound){
	                                
	                            	delegableDataToTreeViewNode(taskData, workflowNode);
                                }
                            }
                        }
                    }
                }

            }
      
        
            //Get all the delegable information from the databases.
            
            boolean isAllDocumentNodeInTree = false;
            // Created at most once across all connections, beneath the all-elements root.
            JavascriptTreeViewNode allDocumentsNode = null;

            DefaultFormatService.fromLocale(Locale.getDefault(), TimeZone.getDefault());

            // Connection settings come from the configuration of the delegationManagement catalog
            // in the project of this workflow instance's catalog.
            List allDatabasesConnectionInfo = DelegationUtils.getAllDMDatabaseConnexionInfo(getWorkflowModule().getCatalog(context,"delegationManagement",getWorkflowInstance().getCatalog().getProject()).getConfiguration());

            // Stays true unless at least one database returns a non-empty list; with no
            // connections configured it stays true as well.
            boolean errorVdocOpenTemp = true;
            
            for (Iterator iterDataBaseConnectionInfo=allDatabasesConnectionInfo.iterator(); iterDataBaseConnectionInfo.hasNext();) {
                
                DatabaseConnectionInfo databaseConnectionInfo=(DatabaseConnectionInfo)iterDataBaseConnectionInfo.next();
                
                // Entries are handled in list order: a database entry resets the per-database
                // state, and each document-type entry is judged and attached using the database
                // state set last.
                Collection dmDelegablesData = DocumentManagementDatabaseAccess.getDMDelegableData(databaseConnectionInfo);                

                //In case of if we don't get empty list
                if(!dmDelegablesData.isEmpty()){
                	errorVdocOpenTemp = false;
                }
                
                // Per-connection state: the database flags and isDmDataBaseInTree are reset at
                // each database entry, while the document-type flags are reset only at
                // document-type entries.
                boolean isDmDataBaseInTree = false;
                
                boolean isDmDataBaseFound = false;
            	boolean addDmDataBaseToNode = false;
            	
            	boolean addDocumentTypeToNode = false;
            	boolean isDocumentTypeFound = false;
            	
            	//Save the DM_DLG_ON_DATABASE_ELEMENT
            	DelegableData dmDataBaseDelegableDataSave = null;
            	
            	// Stays null until a visible document type needs its database node.
            	JavascriptTreeViewNode currentDataBaseNode = null;
                
                for (Iterator iterDelegableDataDocTypes = dmDelegablesData.iterator(); iterDelegableDataDocTypes.hasNext();) {

                	DelegableData dmDelegableData = (DelegableData) iterDelegableDataDocTypes.next();                 	
                	
	            	// A database entry only updates flags here; its node is built later, on
	            	// demand, from the saved entry.
	            	if(dmDelegableData.getType().equals("DM_DLG_ON_DATABASE")){
	            		
		            	isDmDataBaseInTree = false;
		            	
		            	isDmDataBaseFound = false;
		            	addDmDataBaseToNode = false;
		            	
		            	currentDataBaseNode = null;
	            		
	                	if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
	
		            		for(Iterator iterListCurrentDelegableDataSelected = listCurrentDataBaseDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
		            			
		            			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
		            			if(delegable.equals(dmDelegableData)){
		            				
		            				// The matched entry is removed from this field's database
		            				// list, and the loop breaks straight away, so the iterator is
		            				// not advanced after the removal. Whatever is left in that
		            				// list at the end was returned by no database and raises
		            				// errorVdocOpen.
		            				addDmDataBaseToNode = true;
		            				//Remove it to not compare them.
		            				listCurrentDataBaseDelegableDataSelected.remove(dmDelegableData);
		            				break;
		            			}
		            		}
		            		
		            		// The same found lookup as at the process levels, against every line's
		            		// database selections.
		            		for(Iterator iterSelectedDelegable = listAllDataBaseDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
		        	    		
		        	    		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
		        	    		
		        	    		if(delegable.equals(dmDelegableData)){
		        	    			
		        	    			isDmDataBaseFound = true;
		        	    		}
		        	    		
		        	    		if(isDmDataBaseFound){
		        	    			break;
		        	    		}
		        	    	}
	                	} else {
	                		
		            		for(Iterator iterSelectedDelegable = listAllDataBaseDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
		        	    		
		        	    		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
		        	    		
		        	    		if(delegable.equals(dmDelegableData)){
		        	    			
		        	    			isDmDataBaseFound = true;
		        	    		}
		        	    		
		        	    		if(isDmDataBaseFound){
		        	    			break;
		        	    		}
		        	    	}
	                	}
	            		
	            	} else if(dmDelegableData.getType().equals("DM_DLG_ON_DOCUMENT_TYPE")){

	            		// Document-type flags start fresh for each document-type entry.
	            		addDocumentTypeToNode = false;
	                	isDocumentTypeFound = false;
	                	
	                	if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){

		            		for(Iterator iterListCurrentDelegableDataSelected = listCurrentDocumentTypeDelegableDataSelected.iterator();iterListCurrentDelegableDataSelected.hasNext();){
		            			
		            			DelegableData delegable = (DelegableData) iterListCurrentDelegableDataSelected.next();
		            			if(delegable.equals(dmDelegableData)){
		            				
		            				// The same removal for document types; unmatched leftovers are
		            				// checked against the end of this method in the same way.
		            				addDocumentTypeToNode = true;
		            				//Remove it to not compare them.
		            				listCurrentDocumentTypeDelegableDataSelected.remove(dmDelegableData);
		            				break;
		            			}
		            		}
		            		
		            		// Any line holding this document type marks it found.
		            		for(Iterator iterSelectedDelegable = listAllDocumentTypeDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
		        	    		
		        	    		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
		        	    		
		        	    		if(delegable.equals(dmDelegableData)){
		        	    			
		        	    			isDocumentTypeFound = true;
		        	    		}
		        	    		
		        	    		if(isDocumentTypeFound){
		        	    			break;
		        	    		}
		        	    	}
	                	} else {
	                		
		            		for(Iterator iterSelectedDelegable = listAllDocumentTypeDelegableDataSelected.iterator();iterSelectedDelegable.hasNext();){
			    	    		
			    	    		DelegableData delegable = (DelegableData) iterSelectedDelegable.next();
			    	    		
			    	    		if(delegable.equals(dmDelegableData)){
			    	    			
			    	    			isDocumentTypeFound = true;
			    	    		}
			    	    		
			    	    		if(isDocumentTypeFound){
			    	    			
			    	    			break;
			    	    		}
			    	    	}
		            		
		            		//check if the parent has or not, the corresponding selection.
	            			if(!isDocumentTypeFound && (isDmDataBaseFound || bAllDelegableAllDelegableDataSelected || bAllDmDelegableAllDelegableDataSelected)){
	            				// Without a selection of its own, a document type also counts as
	            				// found when its database is held by some line or any line holds
	            				// DLG_ALL or DM_DLG_ALL. With its own selection, no such
	            				// inheritance is applied at this level.
	            				isDocumentTypeFound = true;
	            			}
	            		}
	            	}

            		//Must add the "All Document" before any Data Base.
	            	if (!isAllDelegablesNodeInTree && ((!isDmDataBaseFound || addDmDataBaseToNode) && (!isDocumentTypeFound || addDocumentTypeToNode)) && dmDataBaseDelegableDataSave != null){
                		                		
                        DelegableData allElementsDelegableData = DelegableData.createAllElementsDelegableData();
                        
                        allDelegablesNode = delegableDataToTreeViewNode(allElementsDelegableData, null);
                        		        		                                    
                        listForTreeView.add(allDelegablesNode);
                        
                        isAllDelegablesNodeInTree = true;
            		}
	            	
	            	// Built once across all connections, beneath whichever root exists; when the
	            	// catalog pass already made the root, that same node is reused.
	            	if (!isAllDocumentNodeInTree && ((!isDmDataBaseFound || addDmDataBaseToNode) && (!isDocumentTypeFound || addDocumentTypeToNode)) && dmDataBaseDelegableDataSave != null){
                		
                		DelegableData allDocumentsDelegableData = DelegableData.createAllDMDocumentsDelegableData();
                    
                		allDocumentsNode = delegableDataToTreeViewNode(allDocumentsDelegableData, allDelegablesNode);
                        
                        isAllDocumentNodeInTree = true;
            		}
	            	
	            	if(dmDataBaseDelegableDataSave == null && (!isDmDataBaseFound || addDmDataBaseToNode) && dmDelegableData.getType().equals("DM_DLG_ON_DATABASE")){
	            		//Must be adding only if we have not calculated any "dataBaseDelegableData" value before and the corresponding
	            		//"DocumentType" was false.
	            		dmDataBaseDelegableDataSave = dmDelegableData;
            		}
	            	
	            	// The database node is built lazily, under the all-documents node, when the
	            	// first visible document type arrives. A database whose document types are all
	            	// hidden therefore gets no node.
	            	if(!isDmDataBaseInTree && dmDataBaseDelegableDataSave != null && (addDocumentTypeToNode || !isDocumentTypeFound) && dmDelegableData.getType().equals("DM_DLG_ON_DOCUMENT_TYPE")){

	            		currentDataBaseNode = delegableDataToTreeViewNode(dmDataBaseDelegableDataSave,allDocumentsNode);
                    	
	            		isDmDataBaseInTree = true;
            		}
	            	
	            	// The document type is attached to the current database node under the same
	            	// rule: held by this line or by no line, with its database visible too.
	            	if ((addDocumentTypeToNode || !isDocumentTypeFound) && dmDelegableData.getType().equals("DM_DLG_ON_DOCUMENT_TYPE") && (!isDmDataBaseFound || addDmDataBaseToNode)){
                    
	            		delegableDataToTreeViewNode(dmDelegableData, currentDataBaseNode);
            		}
	            	
                }
            }
            
            //set the warning section, if there is no record (currentSelection == 0 and available list == 0)
            if(errorVdocOpenTemp && (bAllDmDelegableAllDelegableDataSelected || bCurrentDmDelegableAllDelegableDataSelected 
            		|| (listAllDataBaseDelegableDataSelected != null && !listAllDataBaseDelegableDataSelected.isEmpty())
            		|| (listAllDocumentTypeDelegableDataSelected != null && !listAllDocumentTypeDelegableDataSelected.isEmpty()))){
            	
            	// Raised when no database returned any entry while this field or some line still
            	// holds a document-management selection.
            	errorVdocOpen = true;
            }
            
            //If the list retrieve from Database is empty, but we had setup something.
            if(listAllCurrentDelegableDataSelected != null && !listAllCurrentDelegableDataSelected.isEmpty()){
            	// Entries matched during the database pass were removed above, so anything left
            	// names a database or document type that none of the connections returned.
            	if(!listCurrentDataBaseDelegableDataSelected.isEmpty() || !listCurrentDocumentTypeDelegableDataSelected.isEmpty()){
            		
            		errorVdocOpen = true;
            	}
            }
            
            // The tree receives its new roots only after both passes finish; an exception before
            // this point leaves the children it had before.
            treeView.setChildren(listForTreeView);
           
        } catch (Exception e) {
            
        	// Any exception raised above, such as a failed database read, is handed to the
        	// navigator's error processing instead of leaving init.
        	Navigator.getNavigator().processErrors(e, true);
        }
    }
	
	/**
	 * Builds one node and, when given a parent, appends it to that parent's children so it is
	 * reachable from the roots; with a null parent the caller must place the node itself. The
	 * value is the DelegableData's toString, the string form that treeViewNodeToDelegableData
	 * parses back.
	 */
	private JavascriptTreeViewNode delegableDataToTreeViewNode(DelegableData delegableData, JavascriptTreeViewNode parentNode) {
	
		DefaultJavascriptTreeViewNode treeViewNode = new DefaultJavascriptTreeViewNode();
		treeViewNode.setLabel(delegableData.getLabel());
        treeViewNode.setValue(delegableData.toString());
        treeViewNode.setParent(parentNode);
        
        // Only the DLG_ALL root gets expand state 1 and every other recognised type gets 0; a type
        // matching no branch keeps the node's defaults and no image class.
        if ("DLG_ALL".equals(delegableData.getType())) {
        	
        	treeViewNode.setExpandState(1);
        	
        	//path to root image
            treeViewNode.setImageClass("treeRoot");
            
        } else if ("DM_DLG_ALL".equals(delegableData.getType())) {
        
            treeViewNode.setExpandState(0);
            
            //path to EDM application image
            treeViewNode.setImageClass("treeVDocDMDocuments");
            
        } else if ("VDP_DLG_ALL".equals(delegableData.getType())) {
        	
            treeViewNode.setExpandState(0);
            
            //path to VPD application image
            treeViewNode.setImageClass("treeVDocProcessApplications");
            
        } else if ("DM_DLG_ON_DATABASE".equals(delegableData.getType())) {
        	
            treeViewNode.setExpandState(0);
            
            //path to Database image
            treeViewNode.setImageClass("treeDMDatabase");

        } else if ("DM_DLG_ON_DOCUMENT_TYPE".equals(delegableData.getType())) {
        
            treeViewNode.setExpandState(0);
            
            //path to document type image
            treeViewNode.setImageClass("treeDMDocument");

        } else if (DelegableData.VDP_CATALOG.equals(delegableData.getType())) {
        	
            treeViewNode.setExpandState(0);
            
            //path to processApplication image
            treeViewNode.setImageClass("treeProcessApplication");

        } else if (DelegableData.VDP_WORKFLOW_CONTAINER.equals(delegableData.getType())) {
        
            treeViewNode.setExpandState(0);
            
            //path to process image
            treeViewNode.setImageClass("treeProcess");
            
        } else if (DelegableData.VDP_WORKFLOW.equals(delegableData.getType())) {
        	        	
            treeViewNode.setExpandState(0);
            
            //path to process Version image
            treeViewNode.setImageClass("treeProcessVersion");
            
        } else if (DelegableData.VDP_TASK.equals(delegableData.getType())) {
        	
            treeViewNode.setExpandState(0);
            
            //path to process step image
            treeViewNode.setImageClass("treeProcessStep");

        }
        
		// Attaching here is what links the tree together, since listForTreeView holds only roots.
		if (parentNode != null) {
			parentNode.getChildren().add(treeViewNode);
		}
        
		return treeViewNode;
	}	

	/**
	 * The inverse of the value set in delegableDataToTreeViewNode: the node's value is cast to
	 * String and parsed, so a node carrying any other value type makes the cast throw.
	 */
	private DelegableData treeViewNodeToDelegableData(JavascriptTreeViewNode treeViewNode) {
		
		return new DelegableData((String)treeViewNode.getValue());
	}

	/**
	 * super.init runs first, so isMandatory and isEditable return the configured values copied
	 * onto the new tree. retrieveDelegableElements runs last, because it needs treeView to exist
	 * to set its children.
	 */
	@Override
	public void init(Element element) {
		
		super.init(element);
		
		treeView = new CtlJavascriptTreeView();
		//Assign the custom javascript method to manage the propagation of the node selection:
		treeView.setCustomExpandCollapse("delegationExpandCollapse(this);");
		
		// Copied here because setMandatory and setEditable skip the tree while it is still null.
		treeView.setMandatory(isMandatory());
		treeView.setEditable(isEditable());
		
		retrieveDelegableElements();	
	}

	/**
	 * Reads the underlying core field's value rather than getValue; a missing field, a null value
	 * and an empty collection all count as empty.
	 */
	public boolean isEmpty() {
		
		ICoreField field = getField();

		if (field == null) {
			return true;
		}

		Collection<Object> collection = (Collection) field.getValue();

		if (collection == null) {
			return true;
		}

		return collection.isEmpty();
	}

	/**
	 * Each posted value is treated as a widget id and looked up through the static navigator, not
	 * the navigator parameter. Ids that resolve to tree nodes become DelegableData strings, and
	 * other ids are skipped. The value is replaced as a whole, so posting only unrelated ids
	 * leaves an empty collection.
	 */
	public void handleParams(Navigator navigator, String[] values) {
		
		Collection selectedValues = new ArrayList();
		
		for(int i=0; i < values.length; i++) {
			if ((Object) Navigator.getNavigator().getWidget(values[i]) instanceof DefaultJavascriptTreeViewNode) {
		    
				selectedValues.add(treeViewNodeToDelegableData((DefaultJavascriptTreeViewNode)(Object)Navigator.getNavigator().getWidget(values[i])).toString());
			}	
		}
		
	    setValue(selectedValues);
	}
	
	/**
	 * When no values arrive, an editable field is cleared to an empty list; a read-only field
	 * keeps its value.
	 */
	public void handleNoParams(Navigator navigator) {
	
		if(isEditable()) {
			
			setValue(new ArrayList());
		}
	}

	/**
	 * Mirrors editability onto the tree once it exists; before init only the base class is
	 * updated, and init later copies isEditable onto the new tree.
	 */
	@Override
	public void setEditable(boolean editable) {

		if (treeView != null) {
			treeView.setEditable(editable);
		}

		super.setEditable(editable);
	}
	
	/**
	 * The same forwarding for the mandatory flag, with init copying isMandatory onto the tree it
	 * creates.
	 */
	@Override
	public void setMandatory(boolean mandatory) {

		if (treeView != null) {
			treeView.setMandatory(mandatory);
		}

		super.setMandatory(mandatory);
	}

	/**
	 * Delegates straight to the tree, so it requires init to have run first; before that treeView
	 * is null.
	 */
	public void setErrorInfo(String errorMessage) {
		
		treeView.setErrorInfo(errorMessage);
	}
}
