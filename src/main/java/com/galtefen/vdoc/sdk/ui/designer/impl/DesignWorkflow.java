/*
 * Holds the full model of one workflow diagram (its tasks, links and annotations) and moves it
 * between four forms: the XML bytes stored on the Workflow, the in-memory element lists,
 * client-side script, and the compiled workflow. load() rebuilds the lists from the stored XML,
 * and save()/saveXml() write them back. render() queues script on the root navigator, and
 * onMessage() turns client edit events into calls to the create* factories plus a selection
 * change. compile() and merge() walk tasks, then annotations, then links, and finally store the
 * diagram and save the workflow. verify() fills a set of shared analysis fields, runs ordered
 * checks that stop at the first one producing reports, and clears the fields before returning.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.commons.utils.ClientHelper;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.exceptions.StopTreatmentException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMessage;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IBaseDesignManualTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAbortTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAction;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignActionContainer;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAndJoin;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAnnotation;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignElement;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignEmbeddedWorkflowTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignEndTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignLink;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignManualTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignParallel;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignStartTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTest;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentGroupTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignWorkflow;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IPropertiesSupport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.ISelectionSupport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.structs.DesignReport;
import com.galtefen.vdoc.sdk.structs.Point;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignContainer;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.AbortTask;
import com.galtefen.vdp.graph.domain.ApplicationTask;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.ScriptTask;
import com.galtefen.vdp.graph.domain.StartTask;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlDialogBox;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.writers.studio.diagram.DesignWorkflowWriter;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DesignWorkflow extends BaseDesignContainer implements IDesignWorkflow {
	private static final long serialVersionUID = -7984012598443464214L;

	 /**
     * logger
     */
    private static final Logger log = Logger.getLogger(DesignWorkflow.class);
    
    /**
     * Prefix of the extension-context key under which load() and save(boolean) register this
     * diagram. The key is this prefix concatenated with the workflow id, so a workflow with id 42
     * is stored under "DESIGN_WORKFLOW_KEY42".
     */
    public static final String DESIGN_WORKFLOW_KEY = "DESIGN_WORKFLOW_KEY";

    /**
     * Domain object backing the diagram. Name, label, description and delay accessors delegate to
     * it, its diagram bytes are what load() parses, and saveXml() writes the serialized diagram
     * back into it.
     */
    private Workflow workflow;

    /**
     * Every task-like element, in the order it was added. That order is also the order used to
     * render, save, compile, merge and verify tasks. getTasks() hands out this same list, so
     * callers that change it change the diagram.
     */
    private List<IDesignTask> designTasks = new LinkedList<IDesignTask>();

    /**
     * Every link element in insertion order. Internal links are kept here too, but render() and
     * findNextSuccessors() skip them.
     */
    private List<IDesignLink> designLinks = new LinkedList<IDesignLink>();

    /**
     * Annotations are kept apart from tasks, so they are not part of successor or path analysis
     * and are only rendered, saved, compiled and copied.
     */
    private List<DesignAnnotation> designAnnotations = new LinkedList<DesignAnnotation>();

    /**
     * When true, load() does not call recreateWorkflowActions() on embedded workflow tasks.
     * getInstance sets it before load() runs, because load() reads it.
     */
    private boolean exporting = false;
    
    /** extension context holding this diagram while it is loaded */
	private ExtensionContext extensionContext = null;
	
	/**
	 * Filled by load() from the modified date the workflow manager returns for this workflow's id;
	 * otherwise only changed through its setter.
	 */
	private Date lastModificationDate;
    
    /**
	 * Fields used by verify()
	 */
    private Map<IDesignTask, List<IDesignTask>> nextSuccessors = null;

	/**
	 * Complete routes found by findAllPathsAndAllLoops, each beginning at the start or abort task.
	 * addPath caps this list at NB_MAX_PATH entries.
	 */
	private List<List<IDesignTask>> allPaths = null;

	/**
	 * Shared ceiling for allPaths and allLoops. When either list already holds 10000 entries, the
	 * next add throws StopTreatmentException, which verify() turns into a single report.
	 */
	private int NB_MAX_PATH = 10000;
	
	/**
	 * Every task already present in some recorded path. It lets the path search graft an existing
	 * path's tail onto the current prefix instead of exploring the same task again.
	 */
	private List<IDesignTask> addedTasksToPaths;

	/**
	 * Routes that came back to a task already on them. The repeated task is appended last, so [S,
	 * A, B, A] means B led back to A.
	 */
	private List<List<IDesignTask>> allLoops = null;
	
	/**
	 * For each parallel examined by verifyParallel, the distinct join tasks its branches reached.
	 * The list is empty when no join was found, and holds more than one join when branches
	 * disagree.
	 */
	private Map<IDesignTask, List<IDesignTask>> pairsOfParallelAndJoin = null;

	/**
	 * Only for parallels that verifyParallel finished without error: maps each direct successor of
	 * the parallel to the task path followed along that branch up to the join.
	 */
	private Map<IDesignTask, Map<IDesignTask, List<IDesignTask>>> parallelToJoinPaths = null;
	
	/**
	 * Parallels with at least one branch that reached no join. The recursion checks this list so
	 * such a parallel is not analyzed again.
	 */
	private List<IDesignTask> designParallelWithoutAssociatedJoin = null;

	/**
	 * Returns the branch path recorded by verifyParallel for one successor of a parallel.
	 * Precondition: it is called during verify() after verifyPairsOfParallelAndJoinTasks and for a
	 * parallel that has an entry, because the map is null outside verify() and holds no entry for
	 * parallels that produced errors.
	 */
	public List<IDesignTask> getParallelToJoinPaths(IDesignTask parallelTask, IDesignTask successorOfParallelTask) {
		Map<IDesignTask, List<IDesignTask>> parallelPaths = parallelToJoinPaths.get(parallelTask);
		List<IDesignTask> parallelPath = parallelPaths.get(successorOfParallelTask);
		return parallelPath;
	}

    DesignWorkflow() {
        super(null);
        // new workflow named after the default label and a counter
        this.workflow = Workflow.newInstance(null, getDefaultLabel() + " " + getCounterManager().nextCounter(getUniqueName()), null, null, "1.0");
        // The id is set first because the internal variable is built from it: "workflow" followed
        // by the id.
        setId(buildIdentifier());
        setInternalVariable(getUniqueName() + getId());
    }

    /**
     * Wraps an existing workflow without reading its diagram. getInstance calls load() afterwards
     * when asked, and load() can replace this id with the one stored in the XML.
     */
    DesignWorkflow(Workflow workflow) {
        super(null);
        this.workflow = workflow;
        setId(buildIdentifier());
        setInternalVariable(getUniqueName() + getId());
    }

    /**
     * "workflow" is used as the root element name in save(boolean), as the counter key in the
     * default constructor, and as the prefix of the internal variable.
     */
    public String getUniqueName() {
        return "workflow";
    }

    /**
     * Rebuilds the diagram from workflow.getDiagram(). Element kinds are read in a fixed order:
     * start, abort and end tasks, manual tasks, tests, application tasks, embedded workflow tasks,
     * treatment groups, parallels, joins, annotations, and only then links. This way every link's
     * endpoints already exist as children when the link is built. Links nested in treatment groups
     * come in a final pass. Errors inside guarded loops are logged and skipped, while any other
     * failure ends the load with a VDocException.
     */
    @SuppressWarnings("unchecked")
    public void load() {    	
    	// The modified flag is cleared first so a freshly loaded diagram starts clean.
    	// buildDefaultDiagram sets it back to true when no diagram is stored.
    	setModified(false);
    	// The date comes from a workflow re-read through the workflow manager by id, not from the
    	// held workflow object. The workflow must therefore already have an id the manager can
    	// resolve.
    	setLastModificationDate(VDPManagers.getWorkflowManager().getWorkflow(workflow.getId()).getModifiedDate());
    	
        // With no stored diagram, the starter diagram is built and the method returns before any
        // extension context is opened or registered.
        if (workflow.getDiagram() == null) {
            // build default diagram
            buildDefaultDiagram(this);
    		return;
        }
        
        // A context is created only when none exists, and the flag records that. The finally block
        // then releases only a context opened by this call, and leaves an outer caller's context
        // in place.
        boolean newContext = ProtocolURIHelper.getContext() == null;
        if(newContext){
			ProtocolURIHelper.initializeContext();
		}
        extensionContext = ProtocolURIHelper.getContext();
        // Registers this diagram under DESIGN_WORKFLOW_KEY plus the workflow id for the rest of
        // the load. save(boolean) registers the same key the same way.
        extensionContext.setValue(DESIGN_WORKFLOW_KEY + getWorkflow().getId(), this);
        
        Document document = null;
        ByteArrayInputStream bais = null;
        try {
        	bais = new ByteArrayInputStream( workflow.getDiagram());
            document = XMLUtils.load(bais);
            Element rootElement = document.getDocumentElement();           
            
            
            // The id stored in the XML replaces the one built by the constructor. The internal
            // variable is rebuilt from it so it stays equal to "workflow" plus the id.
            setId( rootElement.getAttribute("id"));
            setInternalVariable(getUniqueName() + getId());

            // Counters are restored before any element is loaded. save(Element) writes them last
            // under the same "counters" name. The cast requires the counter manager to be a
            // DefaultCounterManager.
            Element countersElement = (Element) XMLUtils.selectChildNode(rootElement, "counters");
            ((DefaultCounterManager) getCounterManager()).load( countersElement);
            
            // Start, abort and end tasks, and later tests, joins and annotations, are loaded
            // without a per-element guard. One bad element of these kinds ends the whole load
            // through the outer catch.
            for( Element element : XMLUtils.selectChildNodes(rootElement, "start-task")) {
            	loadDesignStartTask( element);
            }
            
            for( Element element : XMLUtils.selectChildNodes(rootElement, "abort-task")) {
            	loadDesignAbortTask( element);
            }

            for (Element elem : XMLUtils.selectChildNodes(rootElement, "end-task")) {
            	loadDesignEndTask(elem);
            }

            for( Element element : XMLUtils.selectChildNodes(rootElement, "manual-task")) {
            	try {
	                DesignManualTask task = loadDesignManualTask( element);
	                
				    // The underlying manual task's delay inlet is later compared with each loaded
				    // action by the string form of their ids. The action that matches becomes the
				    // design task's delay action.
				    TransitionInlet transitionInlet = ((ManualTask) task.getTask()).getDelayAction();
	                
	                // Each action has its own guard, so one unreadable action is logged and its
	                // siblings still load. A failure in the task itself is caught by the outer
	                // guard and skips that task along with all its actions.
	                for( Element actionElem : XMLUtils.selectChildNodes(element, "action")) {
	                	try {
		                    DesignAction action = task.loadDesignAction( actionElem);
		
		        		    if ((transitionInlet != null) && transitionInlet.getId().toString().equals(action.getAction().getId().toString())) {
		        			    task.setDelayAction(action);
		        		    }
	                	} catch( Exception e) {
	                		LOGGER.error(e.toString());
	                	}
	                }
            	} catch( Exception e) {
            		LOGGER.error(e.toString());
            	}
            }

            // DESIGN TEST
            for( Element element : XMLUtils.selectChildNodes( rootElement, "test")) {
            	DesignTest test = loadDesignTest( element);
            	for( Element actionElem : XMLUtils.selectChildNodes( element, "action")) {
                	test.loadDesignAction( actionElem);
                }            	
            }
            
            // DESIGN APPLICATION MANUAL TASK
            for( Element element : XMLUtils.selectChildNodes(rootElement, "applicationmanual-task")) {
                DesignApplicationManualTask task = loadDesignApplicationManualTask( element);
                
                // For application tasks the expiring inlet is matched with equals() against the
                // action's underlying action, not by id string as for manual tasks. A match sets
                // the expiring design action.
                TransitionInlet transitionInlet = ((ApplicationTask) task.getTask()).getExpiringTransitionInlet();                
                for( Element actionElem : XMLUtils.selectChildNodes(element, "action")) {
                	try {
	                    DesignAction action = task.loadDesignAction( actionElem);
	
	                    if ((transitionInlet != null) && transitionInlet.equals(action.getAction())) {
	            			task.setExpiringDesignAction(action);
	            		}
                	} catch( Exception e) {
                		LOGGER.error(e.toString());
                	}
                }
                
            }
            
            // DESIGN EMBEDDED WORKFLOW TASK
            for( Element element : XMLUtils.selectChildNodes(rootElement, "embeddedworkflow-task")) {
                DesignEmbeddedWorkflowTask task = loadDesignEmbeddedWorkflowTask( element);
                
                for( Element actionElem : XMLUtils.selectChildNodes(element, "action")) {
                    task.loadDesignAction( actionElem);
                }
                
                // Workflow actions of embedded tasks are recreated only for normal loads.
                // getInstance(workflow, load, true) skips this step.
                if( !isExporting()){
                	task.recreateWorkflowActions();
                }
            }
            
            // treatment group
            for( Element element : XMLUtils.selectChildNodes(rootElement, "treatmentgroup-task")) {
                DesignTreatmentGroupTask task = loadDesignTreatmentGroupTask( element);
                
                // Only direct children with these five element names are read, in document order;
                // other names are ignored. Each child has its own guard, so a failing treatment is
                // logged with its stack trace and the remaining treatments still load.
                for( Element ttElem : XMLUtils.selectChildFirstLevelNodes(element, new String[]{"treatment-task-script", "treatment-task-state", "treatment-task-field", "treatment-task-connector", "treatment-task-role"})) {
                    try{
                	if (ttElem.getNodeName().equals("treatment-task-script")) {
                		task.loadDesignScriptTreatmentTask( ttElem);
                	} else if (ttElem.getNodeName().equals("treatment-task-state")) {
                		task.loadDesignStateTreatmentTask( ttElem);
                	} else if (ttElem.getNodeName().equals("treatment-task-field")) {
                		task.loadDesignFieldTreatmentTask( ttElem);
                	} else if (ttElem.getNodeName().equals("treatment-task-connector")) {
                		task.loadDesignConnectorTreatmentTask( ttElem);
                	} else if (ttElem.getNodeName().equals("treatment-task-role")) {
                		task.loadDesignRoleTreatmentTask( ttElem);
                	}
                    }catch (Exception e){
                        String msg = "Error loading treatment : " + e.toString();
                        LOGGER.error(msg, e);
                    }
                }
                
        		// The "first" and "last" attributes hold child ids. They are resolved through
        		// getChild after all treatments of the group are loaded, and the results are cast
        		// to BaseDesignTreatmentTask. An empty or missing attribute leaves the group's
        		// value unchanged.
        		String first = element.getAttribute("first");
				if( StringUtils.isNotEmpty( first)) {
					task.setFirstTreatmentTask( 
							(BaseDesignTreatmentTask) getChild( first));
				}
        		String last = element.getAttribute("last");
				if( StringUtils.isNotEmpty( last)) {
					task.setLastTreatmentTask(
							(BaseDesignTreatmentTask) getChild(last));
				}
            }
            
            // parallel
            for( Element element : XMLUtils.selectChildNodes(rootElement, "parallel")) {
            	// Parallels are guarded one by one, so a failing parallel is logged and skipped,
            	// and links to it can then fail in their own guard below.
            	try {
	                loadDesignParallel( element);
            	} catch( Exception e) {
                	LOGGER.error(e.toString());
                }
            }
            
            // and-join
            for( Element element : XMLUtils.selectChildNodes(rootElement, "and-join")) {
                loadDesignAndJoin( element);
            }

            // design basic-annotation            
            for( Element element : XMLUtils.selectChildNodes(rootElement, "annotation")) {
            	loadDesignBasicAnnotation( element);
            }
            
            // design link
            for( Element element : XMLUtils.selectChildNodes(rootElement, "link")) {
                try {
                	// The "type" attribute picks the link class. "volatile", "in" and "out" each
                	// have a loader, and any other value becomes a plain DesignLink. A missing
                	// attribute is read by DOM getAttribute as the empty string, so it also yields
                	// a plain link.
                	if (StringUtils.equals("volatile", element.getAttribute("type"))) {
                		loadDesignVolatileLink( element);
                	} else if (StringUtils.equals("in", element.getAttribute("type"))) {
                		loadDesignInLink( element);
                	} else if (StringUtils.equals("out", element.getAttribute("type"))) {
                    	loadDesignOutLink( element);
                	} else {
                    	loadDesignLink( element);
                	}
                } catch( Exception e ) {
                	LOGGER.error(e.toString());
                }
            }
            
            // Second pass over treatment groups, for links nested inside each group element, run
            // after every task and top-level link exists. No "volatile" type is recognized in this
            // pass, so such a link would be loaded as a plain DesignLink.
            for( Element treatmentGroupElement : XMLUtils.selectChildNodes(rootElement, "treatmentgroup-task")) {
            	DesignTreatmentGroupTask task = (DesignTreatmentGroupTask) getChild( treatmentGroupElement.getAttribute("id"));
            	
        	    for( Element element : XMLUtils.selectChildNodes(treatmentGroupElement, "link")) {
                    try {
                    	if (StringUtils.equals("in", element.getAttribute("type"))) {
                    		loadDesignInLink( element);
                    	} else if (StringUtils.equals("out", element.getAttribute("type"))) {
                        	loadDesignOutLink( element);
                    	} else {
                        	loadDesignLink( element);
                    	}
                    } catch( Exception e ) {
                    	LOGGER.error(e.toString());
                    }
                }
            }
           
            // deletedChildren is filled by the base container. Before the dialog is shown, merge
            // runs against the root navigator's context with validation off.
            if( !super.deletedChildren.isEmpty()) {            	
            	// some elements could not be loaded: merge and offer to reload the diagram
            	merge(getRootNavigator().getContext(), false);
            	CtlDialogBox dialogBox = getNavigator().getRootNavigator().showDialogBox(
                        getStaticString("LG_DIAGRAM_FATAL_ERROR_OCCURRED"),
                        getStaticString("LG_DIAGRAM_FATAL_ERROR_WHEN_LOADING"),
                        CtlDialogBox.Style.ERROR);

                // The button handler forwards the navigator to a fresh NavigateContext copied from
                // the current navigation, which navigates back to the same place and loads the
                // diagram again.
                dialogBox.createButton("back-last-save", new CtlLocalizedText("LG_DIAGRAM_FATAL_ERROR_RELOAD_DIAGRAM"), new ActionListener(){
					private static final long serialVersionUID = 1L;

					public void onClick(ActionEvent event) {
						NavigateContext newContext = new NavigateContext(DesignWorkflow.this.getNavigator().getCurrentNavigation().getContext());
                        DesignWorkflow.this.getNavigator().forward(newContext);
					}                	
                });
            }
            
        } catch (Exception e) {
        	// Any exception escaping the guarded loops, including XML parsing errors, is rethrown
        	// as a VDocException with the original as its cause.
        	throw new VDocException("Error loading diagram", e);
		} finally {
			// Released only when this call created the context, matching the check at the top of
			// the method.
			if(newContext) {
				ProtocolURIHelper.releaseContext();
			}
			StreamUtils.CloseSafe(bais);        	
        }
        
    }

    /**
     * Creates an unsaved diagram around a brand-new Workflow. Nothing is loaded, so the element
     * lists stay empty until elements are added.
     */
    public static DesignWorkflow getInstance() {
        return new DesignWorkflow();
    }
    
    /**
     * Loads the stored diagram and uses normal (non-exporting) mode.
     */
    public static DesignWorkflow getInstance(Workflow workflow) {
    	return getInstance( workflow, true);
    }
    
    public static DesignWorkflow getInstance(Workflow workflow, boolean load) {
    	return getInstance( workflow, load, false);
    }
    
    /**
     * The exporting flag must be set before load(), because load() reads it to decide whether
     * embedded workflow tasks recreate their actions.
     */
    public static DesignWorkflow getInstance(Workflow workflow, boolean load, boolean exporting) {
    	DesignWorkflow designWorkflow = new DesignWorkflow( workflow);
    	designWorkflow.setExporting( exporting);
    	if( load) {
    		designWorkflow.load();
    	}
    	return designWorkflow;
    }

    /**
     * The name comes from the workflow's container, not from the workflow's own name. The version
     * part stays "1.0" unless the workflow has no id yet and its container has one. In that case
     * the manager's next major version number is used, so a container named "Purchase" with a next
     * version of "3.0" gives "Purchase_3.0".
     */
    public String getName() {
    	String versionNumber = "1.0";
    	if(workflow.getId() == null && workflow.getWorflowContainer().getId() != null) 
			versionNumber = VDPManagers.getWorkflowManager().getNextMajorVersionNumber((WorkflowContainer)workflow.getWorflowContainer());
    	String workflowContainerName = workflow.getWorflowContainer().getName();
        return workflowContainerName +"_" + versionNumber;
    }

    /**
     * The value goes to the workflow itself. getName() does not read it back, because it rebuilds
     * its value from the container each time.
     */
    public void setName(String name) {
        workflow.setName(name);
    }

    /**
     * Same version rule as getName(), with the container label in the current language and the
     * version in parentheses, e.g. "Purchase (1.0)".
     */
    public String getLabel() {
    	String versionNumber = "1.0";
    	if(workflow.getId() == null && workflow.getWorflowContainer().getId() != null) 
			versionNumber = VDPManagers.getWorkflowManager().getNextMajorVersionNumber((WorkflowContainer)workflow.getWorflowContainer());
    	String workflowContainerLabel = ((WorkflowContainer)workflow.getWorflowContainer()).getLabel(getLanguage());
        return workflowContainerLabel +" (" + versionNumber + ")";
    }

    public void setLabel(String label) {
        workflow.setLabel(getLanguage(), label);
    }

    /**
     * The description is read and written per language through getLanguage(), so switching
     * language shows a different stored text.
     */
    public String getDescription() {
        return workflow.getDescription(getLanguage());
    }

    public void setDescription(String description) {
        workflow.setDescription(getLanguage(), description);
    }

    /**
     * Returns the live task list, not a copy. Lookups elsewhere in this class copy it before
     * iterating.
     */
    public List<IDesignTask> getTasks() {
        return designTasks;
    }
    
    public List<DesignAnnotation> getDesignAnnotations() {
        return designAnnotations;
    }

    public boolean isExporting() {
        return exporting;
    }
    
    public void setExporting( boolean exporting) {
    	this.exporting = exporting;
    }

    /**
     * Assembles the print banner from localized HTML fragments in order: part 1, the print-preview
     * entry, part 2 plus a line break, part 3, a link that calls window.print(), and part 4. The
     * preview entry is a clickable link only when the browser detected from the request's user
     * agent is "msie"; otherwise it is plain text.
     */
    public IWidget getPrintHeader() {
    	Container printHeader = new Container( new FreeLayout());
        CtlHyperLink linkPrint;
        String message;

        // build and append the print message
        message = new CtlLocalizedText("LG_PRINTPREVIEW_INFOS_PART1").getText();
        printHeader.add(new CtlHtml(message));
        // print preview
        if (ClientHelper.getBrowser(this.getNavigator().getExecutionContext().getRequest().getUserAgent()).equals("msie")) {
        	CtlHyperLink linkPrintPreview = new CtlHyperLink("PrintPreview", new CtlText(new CtlLocalizedText("LG_PRINTPREVIEW").getText()));  
        	linkPrintPreview.setTitle(new CtlLocalizedText("LG_PRINTPREVIEW").getText());
        	// The link calls a method on the element whose id is WebBrowser. That element is added
        	// at the end of this method under the same "msie" check.
        	linkPrintPreview.setUrl("javascript:WebBrowser.ExecWB(7,0);");
        	printHeader.add(linkPrintPreview);
        } else {
        	printHeader.add(new CtlHtml(new CtlLocalizedText("LG_PRINTPREVIEW").getText()));
        }
        message = new CtlLocalizedText("LG_PRINTPREVIEW_INFOS_PART2").getText() + "<br/>";
    	printHeader.add(new CtlHtml(message));
        // click here
        message = new CtlLocalizedText("LG_PRINTPREVIEW_INFOS_PART3").getText();
        printHeader.add(new CtlHtml(message));
        linkPrint = new CtlHyperLink("PrintPreview_ClickHere", new CtlText(new CtlLocalizedText("LG_PRINTPREVIEW_CLICKHERE").getText()));
        linkPrint.setTitle(new CtlLocalizedText("LG_PRINTPREVIEW_CLICKHERE").getText());
        linkPrint.setUrl("javascript:window.print();");
        printHeader.add(linkPrint);
        message = new CtlLocalizedText("LG_PRINTPREVIEW_INFOS_PART4").getText();
        printHeader.add(new CtlHtml(message));
        
        // Add the WebBrowser object that handles the Print Preview menu in Internet Explorer
        if (ClientHelper.getBrowser(this.getNavigator().getExecutionContext().getRequest().getUserAgent()).equals("msie")) {
        	// A zero-sized object element with id WebBrowser, which the preview link above
        	// targets. It is added only for the "msie" browser value.
        	message = "<OBJECT ID=\"WebBrowser\" WIDTH=\"0\" HEIGHT=\"0\" CLASSID=\"CLSID:8856F961-340A-11D0-A96B-00C04FD705A2\"></OBJECT>";
            printHeader.add(new CtlHtml(message));
        }
        
        return printHeader;
    }
    
    /**
     * Emits client script instead of markup and always returns null: everything goes through the
     * root navigator's on-load scripts. A hidden container emits nothing. Otherwise the container
     * setup (when dirty) is queued first, then removals of deleted children, then the writer with
     * element content, and finally the selection script.
     */
    @SuppressWarnings("unchecked")
    public IWritable render() throws RenderException {
        // check the visibility of the container
        if (isHidden()) {
            return null;
        }
        
		String partName = buildFormName();
		// The setup script creates the client container only if none exists yet ("if ( !container
		// )"), with a 6000 by 6000 area and the current print and help flags. It then registers
		// the root element and, outside help mode, the context-menu actions.
		if (isDirty()) {
			String script = new String();

			script += "if ( !container )";
			
			if (!isPrintMode()) {
	            script += "  container = new WorkflowContainer( {part:'" + partName + "', width:6000, height:6000,printMode:false,helpMode:" + (isHelpMode() ? "true" : "false") + "} );";
	        } else {
	        	script += "  container = new WorkflowContainer( { part:'" + partName + "', width:6000, height:6000,printMode:true,helpMode:" + (isHelpMode() ? "true" : "false") + "} );";
	        } 
				
	        script += "container.render();";
	        script += "var rootElt = container.registerRoot({ id: '" + getId() + "',dirty : false });";
	        if( !isHelpMode()){
		        script += "container.registerContextAction(\"action-create-link\", \"" + getStaticString("LG_TOOL_ACTION_CREATE_LINK")+"\", contextAction_createLink);";
		        script += "container.registerContextAction(\"action-cannot-create-link\", \"" + getStaticString("LG_TOOL_ACTION_CANNOT_CREATE_LINK") + "\", contextAction_cannotCreateLink);";
		        script += "container.registerContextAction(\"action-access-form\", \"" + getStaticString("LG_TOOL_ACTION_ACCESSFORM") + "\", contextAction_access_form);";
		        script += "container.registerContextAction(\"action-preview-form\", \"" + getStaticString("LG_TOOL_ACTION_PREVIEWFORM") + "\", contextAction_preview_form);";
		        script += "container.registerContextAction(\"action-access-subform\", \"" + getStaticString("LG_TOOL_ACTION_ACCESS_SUBFORM") + "\", contextAction_access_subform);";
		        script += "container.registerContextAction(\"action-copy\", \"" + getStaticString("LG_TOOL_ACTION_COPY") + "\", contextAction_copy);";
		        script += "container.registerContextAction(\"action-paste\", \"" + getStaticString("LG_TOOL_ACTION_PASTE") + "\", contextAction_paste);";
		        script += "container.registerContextAction(\"action-remove\", \"" + getStaticString("LG_TOOL_ACTION_REMOVE") + "\", contextAction_remove);";
	    	}
	        // isDirty() is still true at this point, since setDirty(false) comes later, so inside
	        // this branch initTool always receives "true" as its first argument.
	        script += "initTool(" + (isDirty() ? "true" : "false") + ", false);";
	        Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad(script);
	    }    		
		
	    // Each deleted child gets a guarded client-side removal, so an id the client never showed
	    // causes no error. Internal links are skipped here because they are never rendered.
	    for( IDesignElement deletedChild : orderedDeletedChildren) {
	    	if( deletedChild instanceof BaseDesignLink
	    		&& ((BaseDesignLink) deletedChild).isInternal()) {
	    		continue;
	    	}
	    	String deleteId = ((BaseDesignElement) deletedChild).getId();
            String deleteCode = "if (container.element('" + deleteId + "')) container.remove('" + deleteId + "');";
            Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad(deleteCode);
	    }
	        			
		// The widget registration yields the recipient id given to the writer. The writer's script
		// is queued, then content is added to it: tasks, annotations, and non-internal links, in
		// that order.
		String recipientId = getNavigator().registerWidget(this);		
		DesignWorkflowWriter tw = new DesignWorkflowWriter();
		tw.setRecipient(recipientId);
		tw.setPart(partName);
		
		Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad(tw.toString());		
				
		for( IDesignTask designTask : getTasks()) {			
			tw.addContent(designTask.render());
		}
		
		for(DesignAnnotation designAnnotation : designAnnotations) {
			tw.addContent(designAnnotation.render());
		}
		
		for( IDesignLink designLink : getLinks()) {
			if( !((BaseDesignLink) designLink).isInternal()) {		// do not render internal links
				tw.addContent(designLink.render());
			}
		}
		
		// Cleared after all content is queued, so the next render skips container setup unless
		// something marks the container dirty again.
		setDirty(false);
		
	     // synchronize to the client the current selection of this container
        String selectedIds = "";
        Collection<ISelectionSupport> selection = getSelectionManager().getSelection();
        boolean writeSeparator = false;
        for (ISelectionSupport selectionSupport : selection) {
            if (writeSeparator) {
                selectedIds += ",";
            }
                      
            selectedIds += "\"" +  selectionSupport.getId() +"\"";
            writeSeparator = true;
        }
        //use for paste
        boolean hasElementInClipBoard = false;
        // Paste is offered to the client only when a clipboard exists and ClipBoardHelper reports
        // it is not empty.
        if(getClipBoard() != null){
        	hasElementInClipBoard = !ClipBoardHelper.isEmpty(getClipBoard());
        }
        // Help mode forces multiple selection on. It then replaces the user selection with the ids
        // of history tasks and links, and highlights the currently running tasks.
        if( isHelpMode() && !isMultipleSelectionMode()){
        	setMultipleSelectionMode(isHelpMode());
        }
        if( isHelpMode()){
        	selectedIds = helpMode_GetListIdsTaskTreated();
        	helpModeSelectCurrentDesignTasks();
        }


        // Queued with order FOURTH, while the other scripts in this method use the default order
        // of addRenderScriptOnLoad.
        Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad("selectElements(new Array("+selectedIds+")," + isMultipleSelectionMode() + "," + (hasElementInClipBoard?"true":"false") + ");" , RootNavigator.ScriptOrder.FOURTH);

        return null;
    }
    
    /**
     * Maps the started task instances of the provider's workflow instance to design tasks by task
     * name. Instances with an empty name, or a name that matches no design task, are skipped. A
     * WorkflowModuleException becomes a VDocException carrying only a localized text, without the
     * original cause.
     */
    private List<IDesignTask> getCurrentDesignTasks(){
    	List<IDesignTask> currentDesignTasks = new ArrayList<IDesignTask>();
    	try {			
			Collection<? extends ITaskInstance> currentTaskInstances = 
				Modules.getWorkflowModule().getStartedTaskInstances(
						getRootNavigator().getContext(), getProvider().getWorkflowInstance());
		
			for( ITaskInstance currentTaskInstance : currentTaskInstances) {
				String currentTaskName = currentTaskInstance.getTask().getName(); 
		        
		        if (StringUtils.isNotEmpty(currentTaskName)) {
					IDesignTask task =  getDesignTaskByName(currentTaskName);
					if( task != null) {
						currentDesignTasks.add( task);
					}
		        }
			}	
			// no started task on a finished workflow instance: use its ending task
	        if (currentDesignTasks.size() == 0 && (getProvider().getWorkflowInstance().getStatus() == 128 || getProvider().getWorkflowInstance().getStatus() == 32))
	        {
	            // Reached only when no started task matched and the instance status equals one of
	            // the two codes checked. The ending task is then resolved by name the same way.
	            EndTask endingTask = VDPManagers.getRuntimeManager().getEndingTask(getProvider().getWorkflowInstance());
	            IDesignTask task =  getDesignTaskByName(endingTask.getName());
	            if( task != null) {
					currentDesignTasks.add( task);
				}
	        }
			return currentDesignTasks;
		} catch( WorkflowModuleException e) {		
			throw new VDocException(new CtlLocalizedText("LG_ALLOWREMOVE_TASK").getText());
		}
    }
    
    /**
     * Builds the same quoted, comma-separated id list as render() from the current design tasks.
     * When there are none, no activateElements script is queued.
     */
    private void helpModeSelectCurrentDesignTasks() {
    	String activateIds = null;
    	List<IDesignTask> currentDesignTasks = getCurrentDesignTasks();
    	for(IDesignTask currentDesignTask : currentDesignTasks){		
			if(StringUtils.isEmpty(activateIds))
				activateIds = "\"" + currentDesignTask.getId().toString() + "\"";
			else
				activateIds += ",\"" + currentDesignTask.getId().toString() + "\"";		
    	}
    	if(StringUtils.isNotEmpty(activateIds))
    		Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad("activateElements(new Array(" + activateIds + "));");
    }
    
    /**
     * Returns the first action container holding an action whose name equals actionName. The
     * comparison uses StringUtils.equals, which also matches two nulls. Tasks that are not action
     * containers are skipped, and null is returned when nothing matches.
     */
    public IDesignActionContainer getTaskByActionName( String actionName) {
    	List<IDesignTask> tasks = this.getTasks();
    	for( IDesignTask task : tasks) {
    		if(task instanceof IDesignActionContainer) {
	    		Collection<IDesignAction> designActions = ((IDesignActionContainer)task).getDesignActions();
	    		for( IDesignAction designAction : designActions) {
	    			if( StringUtils.equals( actionName, designAction.getName())) {
	    				return (IDesignActionContainer)task;
	    			}
	    		}
    		}
    	}
    	return null;
    }
    
    /**
     * Scans a copy of the task list, so the first task added with that name wins when names
     * repeat. Returns null when none matches.
     */
    public IDesignTask getDesignTaskByName(String taskName){
    	List<IDesignTask> tasks = new ArrayList<IDesignTask>(getTasks());
    	
    	for( IDesignTask task : tasks) {
            if( StringUtils.equals( taskName, task.getName())) {
                return task;
            }
    	}
    	return null;    	
    }

    /**
     * Retrieve a design element specified by its name.
     * @param taskName
     * @return
     */
    public IDesignElement getDesignElementByName(String taskName){
    	// Searches every child of the container, not just the task list, so treatment tasks inside
    	// groups can be found by name too. The order of getChildren().values() decides which
    	// element wins when names repeat.
    	List<IDesignElement> tasks = new ArrayList<IDesignElement>(getChildren().values());
    	for( IDesignElement task : tasks) {
    		if (task instanceof IDesignTask)
    		{
    			if( StringUtils.equals( taskName, ((IDesignTask)task).getName())) 
    				return task;
    		}
    		else if (task instanceof IDesignTreatmentTask)
    		{
    			if( StringUtils.equals( taskName, ((IDesignTreatmentTask)task).getName())) 
    				return task;
    		}
    	}
    	return null;    	
    }
    
    /**
	 * Retrieve design start task
	 * @return
	 */
	public IDesignStartTask getDesignStartTask(){
		// Matches the concrete DesignStartTask class and returns the first one in task order, or
		// null when the diagram has no start task.
		List<IDesignTask> tasks = new ArrayList<IDesignTask>(getTasks());
	    for( IDesignTask task : tasks) 
	    {
	           if (task instanceof DesignStartTask)
	        	   return (IDesignStartTask)task; 
	    }
	    return null;
	}
	
	/**
	 * Two results: newListTasks gains, without duplicates, the design element of each past task
	 * instance, with a treatment task replaced by its group. The returned list holds the name of
	 * the transition inlet the graph manager reports for each instance, and instances without one
	 * add nothing. Those names later decide which actions count as taken.
	 */
	private List<String> getHistoryTasks(List<IDesignTask> newListTasks){
		List<String> newListActionsName = new LinkedList<String>();
		
		Collection<TaskInstance> taskInstances = VDPManagers.getActivityManager().getTaskInstancesByWorkflowInstance(getProvider().getWorkflowInstance());
		for( TaskInstance iTaskInstance : taskInstances){
			Object designElementByName = getDesignElementByName(iTaskInstance.getTask().getName());
			if( designElementByName != null){
				if(designElementByName instanceof IDesignTreatmentTask){
					// A treatment task is not itself in the task list, so its group stands in for
					// it in the history.
					designElementByName = ((IDesignTreatmentTask)designElementByName).getDesignTreatmentGroupTask();
				}
				if( designElementByName != null && !newListTasks.contains(designElementByName))
				{
					newListTasks.add((IDesignTask)designElementByName);
				}
			}
			TransitionInlet transitionInLet = VDPManagers.getGraphManager().getTransitionInletFromTaskInstance(iTaskInstance);
			if( transitionInLet != null)
				newListActionsName.add(transitionInLet.getName());
		}
		return newListActionsName;
	}
	
	/**
	 * Get the list of treated tasks for Lifecycle management
	 * @return
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private String helpMode_GetListIdsTaskTreated(){
		// Builds the quoted, comma-separated ids to select in help mode: start task, history tasks
		// and current tasks, followed for each entry by the ids of its outgoing links that reach
		// another listed task. Current tasks are appended with addAll without a duplicate check,
		// so an id can appear twice. Returns null when the list stays empty.
		String listTasks = null;
		List<IDesignTask> newListTasks = new LinkedList<IDesignTask>();
		IDesignStartTask designStartTask = getDesignStartTask();
		if(designStartTask != null)
			((List) newListTasks).add(designStartTask);
		List<String> newListActionsName = getHistoryTasks(newListTasks);
		List<IDesignTask> newListCurrentTasks = getCurrentDesignTasks();
		if(!newListCurrentTasks.isEmpty())
			newListTasks.addAll(newListCurrentTasks);
		Iterator iterator = newListTasks.iterator();
		while(iterator.hasNext()){
			Object o = (IDesignTask) iterator.next();
			// A treatment task entry is replaced by its group before its id is written.
			if(o instanceof IDesignTreatmentTask){
				IDesignTreatmentGroupTask designTreatmentGroup = ((IDesignTreatmentTask)o).getDesignTreatmentGroupTask();
				o = designTreatmentGroup;
			}
			if(StringUtils.isEmpty(listTasks))
				listTasks = "\"" + ((IDesignTask)o).getId().toString() + "\"";
			else
				listTasks += ",\"" + ((IDesignTask)o).getId().toString() + "\"";
			
			// Elements that are connection points consider all their outgoing links. Action
			// containers only consider links from actions whose name is among the inlet names,
			// i.e. links recorded as taken.
			if(o instanceof OutputConnectionPoint){
				List<IDesignLink> outputs = ((OutputConnectionPoint)o).getOutputs();
				for( IDesignLink designLink : outputs){
					InputConnectionPoint input = designLink.getOutput();
					if( newListTasks.contains(input)){
						if(StringUtils.isEmpty(listTasks))
							listTasks = "\"" + designLink.getId().toString() + "\"";
						else
							listTasks += ",\"" + designLink.getId().toString() + "\"";
					}else if(input instanceof IDesignParallel || input instanceof IDesignAndJoin){
						// A link into a parallel or join that is not in the list is followed
						// through that node, so the node and its links are selected when they lead
						// on to a listed task.
						listTasks = getHistoryForParallelAnjoin(listTasks, newListTasks, designLink, (OutputConnectionPoint)input);
					}
				}
			}else if(o instanceof IDesignActionContainer){
				Collection<IDesignAction> designActions = ((IDesignActionContainer)o).getDesignActions();
				for(IDesignAction designAction : designActions){
					if(newListActionsName.contains(designAction.getName())){
						List<IDesignLink> outputs = ((OutputConnectionPoint)designAction).getOutputs();
						for( IDesignLink designLink : outputs){
							InputConnectionPoint input = designLink.getOutput();
							if( newListTasks.contains(input)){
								if(StringUtils.isEmpty(listTasks))
									listTasks = "\"" + designLink.getId().toString() + "\"";
								else
									listTasks += ",\"" + designLink.getId().toString() + "\"";
							}else if(input instanceof IDesignParallel || input instanceof IDesignAndJoin){
								listTasks = getHistoryForParallelAnjoin(listTasks, newListTasks, designLink, (OutputConnectionPoint)input);
							}
						}
					}
				}
			}
		}	
		return listTasks;
	}
	
	/**
	 * Fill in a list for parallel and join tasks for Lifecycle management
	 * @return
	 */
	private String getHistoryForParallelAnjoin(String listTasks, List<IDesignTask> newListTasks, IDesignLink designLink, OutputConnectionPoint output){
		List<IDesignLink> outputs = output.getOutputs();
		for( IDesignLink designLinkInput : outputs){
			InputConnectionPoint input = designLinkInput.getOutput();
			if( newListTasks.contains(input)){
				if(!listTasks.contains("\"" + output.getId().toString() + "\"")){
					if(StringUtils.isEmpty(listTasks))
						listTasks = "\"" + output.getId().toString() + "\"";
					else
						listTasks += ",\"" + output.getId().toString() + "\"";
				}
				if(StringUtils.isEmpty(listTasks))
					listTasks = "\"" + designLink.getId().toString() + "\"";
				else
					listTasks += ",\"" + designLink.getId().toString() + "\"";
				if(!listTasks.contains("\"" + designLinkInput.getId().toString() + "\"")){
					if(StringUtils.isEmpty(listTasks))
						listTasks = "\"" + designLinkInput.getId().toString() + "\"";
					else
						listTasks += ",\"" + designLinkInput.getId().toString() + "\"";
				}
			}else if(input instanceof IDesignParallel || input instanceof IDesignAndJoin){
				listTasks = getHistoryForParallelAnjoin(listTasks, newListTasks, designLinkInput, (OutputConnectionPoint)input);
			}				
		}	
		return listTasks;
	}
	
    /**
     * Does not read the stream. It only clears the modified flag, while real loading goes through
     * load().
     */
    public void load(InputStream stream) throws IOException {
    	setModified(false);        
    }

    /**
     * Writes the element built by save(boolean) to the stream through DomWriter.
     */
    public void save(OutputStream stream, boolean useLongSuffix) throws IOException {
    	setModified(false);
        DomWriter.stdWrite( save(useLongSuffix), stream, true);
    }

    /**
     * Uses the same create-if-absent context handling as load(), registering this diagram under
     * the same key. It returns a new root element named "workflow" filled by save(Element).
     */
    public Element save(boolean useLongSuffix) throws IOException {    	    
    	boolean newContext = ProtocolURIHelper.getContext() == null;
    	if( newContext) {
        	ProtocolURIHelper.initializeContext();
		}
    	ProtocolURIHelper.getContext().setValue(DesignWorkflow.DESIGN_WORKFLOW_KEY + getWorkflow().getId(), this);
    	
    	try {
	    	Document document = DomHelper.newDocument();
	        Element element = document.createElement(getUniqueName());
	        save( element, useLongSuffix);
	        setModified(false);
	        return element;
    	} finally {
    		if( newContext) {
    			ProtocolURIHelper.releaseContext();
    		}
    	}
    }

    /**
     * Writes the base attributes first, then one child element per task named after its unique
     * name, then annotations, links, and finally counters. Element kinds are therefore grouped in
     * the XML, and load() relies on finding them by name. A test lacking either exit is left out
     * of the output.
     */
    @Override
    public void save(Element element, boolean useLongSuffix) throws IOException {
        super.save( element, useLongSuffix);
        for (IDesignTask designTask : getTasks()) {
        	if( designTask instanceof DesignTest) {
        		if( ((DesignTest) designTask).getFalseExit() == null
        			|| ((DesignTest) designTask).getTrueExit() == null) {
        			continue;	// A test must have a False and a True exit!!!
        		}
        	}
            Element designTaskElement = DomHelper.addElement(element, designTask.getUniqueName());
            designTask.save( designTaskElement, useLongSuffix);
        }
        
        for (DesignAnnotation designAnnotation : designAnnotations) {
            Element designAnnotationElement = DomHelper.addElement(element, designAnnotation.getUniqueName());
            designAnnotation.save( designAnnotationElement, useLongSuffix);
        }
        
        for (IDesignLink designLink : getLinks()) {
            Element designTaskElement = DomHelper.addElement(element, designLink.getUniqueName());
            designLink.save( designTaskElement, useLongSuffix);
        }
        
        Element countersElement = DomHelper.addElement(element, "counters");
        ((DefaultCounterManager) getCounterManager()).save( countersElement);
        
        setModified(false);
    }

    /**
     * Each create* method builds a new element and each load* method rebuilds one from XML or a
     * domain object. All of them append to the task list, which fixes the element's position in
     * render, save and verify order.
     */
    @Override
    public DesignStartTask createDesignStartTask() {
        DesignStartTask task = new DesignStartTask(this);
        addTask(task);
        return task;
    }

    public DesignStartTask loadDesignStartTask(Element element) {
        DesignStartTask task = new DesignStartTask(this, element);
        addTask(task);
        return task;
    }

    public DesignStartTask loadDesignStartTask(StartTask startTask) {
        DesignStartTask task = new DesignStartTask(this, startTask);
        addTask(task);
        return task;
    }

    @Override
    public DesignAbortTask createDesignAbortTask() {
        DesignAbortTask task = new DesignAbortTask(this);
        addTask(task);
        return task;
    }

    public DesignAbortTask loadDesignAbortTask(Element element) {
        DesignAbortTask task = new DesignAbortTask(this, element);
        addTask(task);
        return task;
    }

    public DesignAbortTask loadDesignAbortTask(AbortTask abortTask) {
        DesignAbortTask task = new DesignAbortTask(this, abortTask);
        addTask(task);
        return task;
    }
    
    /**
     * A new test gets two actions, created in this order: "_TRUE" and then "_FALSE", each labelled
     * with its localized text.
     */
    @Override
    public DesignTest createDesignTest() {
    	DesignTest task = new DesignTest(this);
    	addTask(task);
    	
    	DesignAction trueAction = task.createDesignAction();
    	trueAction.setName("_TRUE");
		trueAction.setLabel(getStaticString("LG_TRUE"));
    	DesignAction falseAction = task.createDesignAction();
    	falseAction.setName("_FALSE");
		falseAction.setLabel(getStaticString("LG_FALSE"));
    	return task;
    }
    
    public DesignTest loadDesignTest(Element element) {
    	DesignTest task = new DesignTest(this, element);
    	addTask(task);
    	return task;
    }
    
    public DesignTest loadDesignTest(ScriptTask scriptTask) {
    	DesignTest task = new DesignTest(this, scriptTask);
        addTask(task);
    	return task;
    }    
    
    /**
     * deleteChild runs only when the task was in the list, so detaching an unknown task leaves the
     * children untouched.
     */
    public void detachDesignTask(IDesignTask designTask) {
    	if (removeTask(designTask)) {
    		deleteChild(designTask);
    	}
    }

	/**
	 * Removed from children only after a successful removal from the annotation list; an
	 * annotation that is not listed is ignored.
	 */
	public void detachDesignAnnotation(DesignAnnotation designAnnotation) {
		int index = designAnnotations.indexOf(designAnnotation);
		if(index != -1) {
			if(designAnnotations.remove(designAnnotation))
				deleteChild(designAnnotation);
		}
	}

    @Override
    public DesignManualTask createDesignManualTask() {
        DesignManualTask task = new DesignManualTask(this);
        addTask(task);
        return task;
    }

    public DesignManualTask loadDesignManualTask(Element element) {
        DesignManualTask task = new DesignManualTask(this, element);
        addTask(task);
        return task;
    }

    public DesignManualTask loadDesignManualTask(ManualTask manualtask) {
        DesignManualTask task = new DesignManualTask(this, manualtask);
        addTask(task);
        return task;
    }
    
    @Override
    public DesignApplicationManualTask createDesignApplicationManualTask() {
        DesignApplicationManualTask task = new DesignApplicationManualTask(this);
        addTask(task);
        return task;
    }
    
    public DesignApplicationManualTask loadDesignApplicationManualTask(Element element) {
    	 DesignApplicationManualTask task = new DesignApplicationManualTask(this, element);
         addTask(task);
         return task;
    }
    
    public DesignApplicationManualTask loadDesignApplicationManualTask(ManualTask manualtask) {
   	 	DesignApplicationManualTask task = new DesignApplicationManualTask(this, manualtask);
        addTask(task);
        return task;
   }
    
    @Override
    public DesignEmbeddedWorkflowTask createDesignEmbeddedWorkflowTask() {
    	DesignEmbeddedWorkflowTask task = new DesignEmbeddedWorkflowTask(this);
        addTask(task);
        return task;
    }
    
    public DesignEmbeddedWorkflowTask loadDesignEmbeddedWorkflowTask(Element element) {
    	DesignEmbeddedWorkflowTask task = new DesignEmbeddedWorkflowTask(this, element);
        addTask(task);
        return task;
    }
    
    public DesignEmbeddedWorkflowTask loadDesignEmbeddedWorkflowTask(EmbeddedWorkflowTask embeddedWorkflowTask) {
    	DesignEmbeddedWorkflowTask task = new DesignEmbeddedWorkflowTask(this, embeddedWorkflowTask);
        addTask(task);
        return task;
    }
    
    @Override
    public DesignAnnotation createDesignAnnotation() {
        DesignAnnotation annotation = new DesignAnnotation(this);
        addAnnotation(annotation);
        return annotation;
    } 
    
    public DesignAnnotation loadDesignBasicAnnotation(Element element) {
        DesignAnnotation annotation = new DesignAnnotation(this, element);
        addAnnotation(annotation);
        return annotation;
    }
    
    @Override
    public DesignTreatmentGroupTask createDesignTreatmentGroupTask() {
    	// Default creation does not force persistence; createDesignTreatmentGroupTask(true) passes
    	// the flag through to the constructor.
    	return createDesignTreatmentGroupTask(false);
    }
    
    public DesignTreatmentGroupTask createDesignTreatmentGroupTask(boolean forcePersistent) {
        DesignTreatmentGroupTask task = new DesignTreatmentGroupTask(this, forcePersistent);
        addTask(task);
        return task;
    } 
    
    public DesignTreatmentGroupTask loadDesignTreatmentGroupTask( Element element) {
        DesignTreatmentGroupTask task = new DesignTreatmentGroupTask(this, element);
        addTask(task);
        return task;
    }
    
    @Override
    public DesignEndTask createDesignEndTask() {
        DesignEndTask task = new DesignEndTask(this);
        addTask(task);
        return task;
    }

    public DesignEndTask loadDesignEndTask(Element element) {
        DesignEndTask task = new DesignEndTask(this, element);
        addTask(task);
        return task;
    }
    
    public DesignEndTask loadDesignEndTask(EndTask endTask) {
        DesignEndTask task = new DesignEndTask(this, endTask);
        addTask(task);
        return task;
    }
    
    @Override
    public DesignParallel createDesignParallel() {
        DesignParallel parallel = new DesignParallel(this);
        addTask(parallel);
        return parallel;
    }
    
    public DesignParallel loadDesignParallel(Element element) {
        DesignParallel parallel = new DesignParallel(this, element);
        addTask(parallel);
        return parallel;
    }
    
    public DesignParallel loadDesignParallel(Transition transition) {
        DesignParallel parallel = new DesignParallel(this, transition);
        addTask(parallel);
        return parallel;
    }
    
    @Override
    public DesignAndJoin createDesignAndJoin() {
        DesignAndJoin andJoin = new DesignAndJoin(this);
        addTask(andJoin);
        return andJoin;
    }
    
    public DesignAndJoin loadDesignAndJoin(Element element) {
        DesignAndJoin andJoin = new DesignAndJoin(this, element);
        addTask(andJoin);
        return andJoin;
    }

    public DesignAndJoin loadDesignAndJoin(Transition transition) {
        DesignAndJoin andJoin = new DesignAndJoin(this, transition);
        addTask(andJoin);
        return andJoin;
    }
    
    /**
     * The link factories all append to designLinks without checking findLink, so the same
     * endpoints can be joined twice by repeated calls.
     */
    public DesignInLink createDesignInLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        DesignInLink link = new DesignInLink(this, outputConnectionPoint, inputConnectionPoint);
        addLink(link);
        return link;
    }
    
    public DesignOutLink createDesignOutLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        DesignOutLink link = new DesignOutLink(this, outputConnectionPoint, inputConnectionPoint);
        addLink(link);
        return link;
    }
    
    public DesignLink createDesignLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        DesignLink link = new DesignLink(this, outputConnectionPoint, inputConnectionPoint);
        addLink(link);
        return link;
    }
    
    public DesignVolatileLink createDesignVolatileLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        DesignVolatileLink link = new DesignVolatileLink(this, outputConnectionPoint, inputConnectionPoint);
        addLink(link);
        return link;
    }

    
    public DesignInLink loadDesignInLink(Element element) {
        DesignInLink link = new DesignInLink(this, element);
        addLink(link);
        return link;
    }
    
    public DesignInLink loadDesignInLink(TransitionInlet transitionInlet) {
        DesignInLink link = new DesignInLink(this, transitionInlet);
        addLink(link);
        return link;
    }
    
    public DesignOutLink loadDesignOutLink(Element element) {
        DesignOutLink link = new DesignOutLink(this, element);
        addLink(link);
        return link;
    }
    
    public DesignOutLink loadDesignOutLink(TransitionOutlet transitionOutlet) {
        DesignOutLink link = new DesignOutLink(this, transitionOutlet);
        addLink(link);
        return link;
    }
    
    public DesignVolatileLink loadDesignVolatileLink(Element element) {
        DesignVolatileLink link = new DesignVolatileLink(this, element);
        addLink(link);
        return link;
    }


    /**
     * The declared return type is BaseDesignLink, and load() calls this for every link whose type
     * attribute is not "volatile", "in" or "out".
     */
    public BaseDesignLink loadDesignLink(Element element) {
        DesignLink link = new DesignLink(this, element);
        addLink(link);
        return link;
    }
    
    public BaseDesignLink loadDesignLink(TransitionInlet transitionInlet, Transition transition, TransitionOutlet transitionOutlet) {
        DesignLink link = new DesignLink(this, transitionInlet, transition, transitionOutlet);
        addLink(link);
        return link;
    }

    /**
     * Returns null when the link was not listed, and removes it from children only after a
     * successful removal. On success it returns the same link object.
     */
    public BaseDesignLink detachDesignLink(BaseDesignLink link) {
        if (!removeLink(link)) {
            return null;
        }
        deleteChild(link);
        return link;
    }
    
    /**
     * Looks up the link for the given endpoints; when none is found, the result is null and
     * nothing changes.
     */
    public BaseDesignLink detachDesignLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        BaseDesignLink link = findLink(outputConnectionPoint, inputConnectionPoint);
        if (link == null) {
            return null;
        }
        return detachDesignLink(link);
    }
    
    /**
     * A link's input is its source point and its output is its target point, so the source is
     * compared with getInput() and the target with getOutput(). The first match is returned. The
     * source must not be null, since equals is called on it.
     */
    public BaseDesignLink findLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint) {
        for (IDesignLink designLink : getLinks()) {
            if (outputConnectionPoint.equals(designLink.getInput()) && inputConnectionPoint.equals(designLink.getOutput())) {
                return (BaseDesignLink) designLink;
            }
        }
        return null;
    }

    /**
     * Dispatches client events by type after letting the base container handle the message, and
     * always returns true, even for unknown types. The creation cases share one sequence: create
     * the element, position it from the message, turn multi-select off in both the selection
     * manager and the container, select the element, mark the diagram modified, refresh its title
     * panel, and fire the message for it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onMessage( IMessage message) {
    	super.onMessage( message);
    	DesignStartTask task;
    	DesignManualTask manualTask;
    	DesignEmbeddedWorkflowTask embeddedWorkflowTask; 
    	DesignEndTask endTask; 
    	DesignAnnotation basicAnnotation; 
    	
        switch ( message.getEventType()) {
        
        case 1: // delete
    		removeElements( message);
        	break;
        	
		case 102: // new start task
			// No updatePosition call here or for the abort task, so both keep the position they
			// were given at creation.
			task = createDesignStartTask();
			getSelectionManager().setMultiSelect(false);
			getContainer().setMultipleSelectionMode(false);
			getSelectionManager().select(task);
			setModified(true);
			task.refreshTitlePanel(getSelectionManager().isMultiSelect());
			fireMessage(task, message);
			break;

        case 103: // new manual task
        	manualTask = createDesignManualTask();
        	updatePosition( message, manualTask);
        	// A new manual task gets one action immediately, so it has an exit that can be
        	// connected.
        	manualTask.createDesignAction();        	
			
        	getSelectionManager().setMultiSelect(false);
			getContainer().setMultipleSelectionMode(false);
			getSelectionManager().select(manualTask);
			setModified(true);
			
			manualTask.refreshTitlePanel(getSelectionManager().isMultiSelect());
			fireMessage(manualTask, message);
			break;
			
        case 113: // new embedded workflow task
        	embeddedWorkflowTask = createDesignEmbeddedWorkflowTask();
        	updatePosition( message, embeddedWorkflowTask);

            getSelectionManager().setMultiSelect(false);
            getContainer().setMultipleSelectionMode(false);
			getSelectionManager().select(embeddedWorkflowTask);

			setModified(true);
			embeddedWorkflowTask.refreshTitlePanel(getSelectionManager().isMultiSelect());
			fireMessage(embeddedWorkflowTask, message);
			break;
			
		case 104: // new treatment group task
			DesignTreatmentGroupTask group = createDesignTreatmentGroupTask();
			updatePosition( message, group);
			
			Object childTask = null;
			// The body is expected to be a string map. "sysname" picks the treatment kind, and
			// "isconnector" is parsed only when present and non-empty, so a missing value counts
			// as false.
			Map<String, String> map = (Map<String, String>) message.getBody();
			if (map != null) {
				String treatmentSystemName = map.get("sysname");
				Boolean isconnector = false;
				if (map.containsKey("isconnector") && StringUtils.isNotEmpty( map.get("isconnector"))) {
					isconnector = Boolean.parseBoolean( map.get("isconnector"));
				}
				if( "_treatmentScript".equals( treatmentSystemName)) {
					childTask = group.createDesignScriptTreatmentTask();
				} else if( "_treatmentState".equals(treatmentSystemName)) {
					childTask = group.createDesignStateTreatmentTask();
				} else if( "_treatmentField".equals(treatmentSystemName)) {
					childTask = group.createDesignFieldTreatmentTask();
				} else if (isconnector || (StringUtils.isNotEmpty( treatmentSystemName) && treatmentSystemName.indexOf("\u00a4") != -1)) {
					// A connector treatment is created when "isconnector" is true or the system
					// name contains the U+00A4 character; its name comes from "treatmentname".
					String treatmentName = map.get("treatmentname");
					childTask = group.createDesignConnectorTreatmentTask(treatmentName);
				} 
				// With a treatment created, the group is opened before selection so that the child
				// inside it can be selected and shown.
				if( childTask != null) {
					getContainer().getSelectionManager().setMultiSelect( false);
					getContainer().setMultipleSelectionMode(false);
					group.openTreatmentGroup();
					getContainer().getSelectionManager().select((ISelectionSupport) childTask);
					
					((BaseDesignTreatmentTask) childTask).refreshTitlePanel(getSelectionManager().isMultiSelect());
					setModified(true);
					fireMessage((IDesignElement) childTask, message);
				}
			} 
			
			// No body or an unrecognized system name creates no treatment, so the empty group
			// itself is selected.
			if( childTask == null) {	
				
				getSelectionManager().setMultiSelect(false);
				getContainer().setMultipleSelectionMode(false);
				getSelectionManager().select(group);
				group.refreshTitlePanel(getSelectionManager().isMultiSelect());
				setModified(true);
				fireMessage(group, message);
			}
				
			break;
			
        case 105: // new end task
        	endTask = createDesignEndTask();
        	updatePosition( message, endTask);

        	getSelectionManager().setMultiSelect(false);
			getContainer().setMultipleSelectionMode(false);
			getSelectionManager().select(endTask);
			
			setModified(true);
			endTask.refreshTitlePanel(getSelectionManager().isMultiSelect());
			fireMessage(endTask, message);
			break;

		case 107: // connect a design link
			// The body carries the source and target element ids and a direction. Both ids are
			// resolved among the children and cast to output and input points, so they must name
			// such elements.
			Map<String, String> connectMap = (Map<String, String>) message.getBody();
			String sourceId = connectMap.get("source");
			String targetId = connectMap.get("target");
			String direction = connectMap.get("direction");
			
			OutputConnectionPoint outputConnectionPoint = (OutputConnectionPoint) children.get(sourceId);
			InputConnectionPoint inputConnectionPoint = (InputConnectionPoint) children.get(targetId);
			IDesignLink link =  outputConnectionPoint.connect(inputConnectionPoint);
			// connect may return null, in which case nothing is selected, but the diagram is still
			// marked modified below.
			if(link != null) {
				getSelectionManager().setMultiSelect(false);
				getContainer().setMultipleSelectionMode(false);
			 	link.setInputDirection(direction);
			 	link.setDirty(true);
			 	getSelectionManager().select((ISelectionSupport) link);
			}
			setModified(true);
			break;

		case 108: // new annotation
        	basicAnnotation = createDesignAnnotation();
        	updatePosition( message, basicAnnotation);
        	
        	getSelectionManager().setMultiSelect(false);
			getContainer().setMultipleSelectionMode(false);
			getSelectionManager().select(basicAnnotation);
			setModified(true);
			basicAnnotation.refreshTitlePanel(getSelectionManager().isMultiSelect());
			fireMessage(basicAnnotation, message);
			
			break;
			
			case 109: // new abort task
				// An abort task is created without updatePosition, like the start task.
				DesignAbortTask taskAbort = createDesignAbortTask();
				getSelectionManager().setMultiSelect(false);
				getContainer().setMultipleSelectionMode(false);
				getSelectionManager().select(taskAbort);
				setModified(true);
				taskAbort.refreshTitlePanel(getSelectionManager().isMultiSelect());
				fireMessage(taskAbort, message);
				break;
			
			case 110: // new test
	        	DesignTest designElement = createDesignTest();
	        	updatePosition( message, designElement);
				
	        	getSelectionManager().setMultiSelect(false);
				getContainer().setMultipleSelectionMode(false);
				getSelectionManager().select(designElement);
				
				setModified(true);
				designElement.refreshTitlePanel(getSelectionManager().isMultiSelect());
				fireMessage(designElement, message);
				break;
				case 111: // new parallel
		        	DesignParallel parallelObject = createDesignParallel();
		        	updatePosition( message, parallelObject);
					
		        	getSelectionManager().setMultiSelect(false);
					getContainer().setMultipleSelectionMode(false);
					getSelectionManager().select(parallelObject);
					
					setModified(true);
					parallelObject.refreshTitlePanel(getSelectionManager().isMultiSelect());
					fireMessage(parallelObject, message);
					break;
				case 112: // new and-join
		        	DesignAndJoin parallelObject2 = createDesignAndJoin();
		        	updatePosition( message, parallelObject2);
					
		        	getSelectionManager().setMultiSelect(false);
					getContainer().setMultipleSelectionMode(false);
					getSelectionManager().select(parallelObject2);
					
					setModified(true);
					parallelObject2.refreshTitlePanel(getSelectionManager().isMultiSelect());
					fireMessage(parallelObject2, message);
					break;
					
			// Update the direction of one end of a link : input | output
			case 114:
				// Changes the direction of one end of a link. "mode" selects the end, and any
				// other mode changes neither end, yet the link is still marked dirty and the
				// diagram modified.
				Map<String, String> linkMap = (Map<String, String>) message.getBody();
				String linkId = linkMap.get("linkId");
				String linkDirection = linkMap.get("direction");
				String mode = linkMap.get("mode");	// input | output 
				
				IDesignLink designLink = (IDesignLink) getContainer().getChild(linkId);
				if(StringUtils.equals("input", mode)){
					designLink.setInputDirection(linkDirection);
				}else if(StringUtils.equals("output", mode)){
					designLink.setOutputDirection(linkDirection);
				}			 	
				designLink.setDirty(true);
				setModified(true);
				break;
        }
        return true;
    }

    @Override
    public Workflow getWorkflow() {
        return workflow;
    }

    /**
     * Names are generated before any task prepares for compilation, so every task's beforeCompile
     * sees the final names of the others. The base container runs last.
     */
    @Override
    public IReport beforeCompile(IContext context, boolean validate) throws Exception {
    	generateDesignElementNames();
    	
        for (IDesignTask designTask : getTasks()) {
            designTask.beforeCompile(context, validate);
        }
        
        return super.beforeCompile(context, validate);
    }

    /**
     * Order matters: the base container first, then all elements, then the diagram bytes are
     * stored on the workflow, the interface definitions are replaced with the required ones, and
     * finally the workflow is saved. Returns null instead of a report.
     */
    @Override
    public IReport compile(IContext context, boolean validate) throws Exception {
        super.compile(context, validate);
        
        compileDesignElements(context, validate);
        saveXml(context);
        
        workflow.getResourceDefinition().clearInterfaceDefinitions();
        workflow.getResourceDefinition().addInterfaceDefinitions(workflow.getRequiredInterfaceDefinitions());
        
        workflow.save(context);
        return null;
    }

    /**
     * Links are compiled after tasks and annotations, so both endpoints of each link have already
     * been compiled.
     */
    private void compileDesignElements(IContext context, boolean validate) throws Exception {
        // compile the tasks
        for (IDesignTask designTask : getTasks()) {
            designTask.compile(context, validate);
        }
        // compile the annotations
        for (DesignAnnotation designAnnotation : designAnnotations) {
            designAnnotation.compile(context, validate);
        }
        // compile the links
        for (IDesignLink designLink : getLinks()) {
            ((BaseDesignLink) designLink).compile(context, validate);
        }
    }

    /**
     * Generate the names of all new elements 
     */
    private void generateDesignElementNames() {
    	// name the tasks
        for (IDesignTask designTask : getTasks()) {
            // Every task is asked to generate a name regardless of persistence. Annotations and
            // links only get one when they are not yet persistent.
            designTask.generateName();
        }
        // name the annotations
        for (DesignAnnotation designAnnotation : designAnnotations) {
        	if(!designAnnotation.isPersistent())
        		designAnnotation.generateName();
        }
        // name the links
        for (IDesignLink designLink : getLinks()) {
        	if(!designLink.isPersistent())
        		((BaseDesignLink) designLink).generateName();
        }
	}
    
    /**
     * Persistent tasks prepare for a merge, while new tasks prepare for a first compilation,
     * mirroring the choice made in merge().
     */
    @Override
    public IReport beforeMerge(IContext context, boolean validate) throws Exception {
    	generateDesignElementNames();
    	
        for (IDesignTask designTask : getTasks()) {
        	if(designTask.isPersistent())
        		designTask.beforeMerge(context, validate);
        	else
        		designTask.beforeCompile(context, validate);
        }
        
        return super.beforeMerge(context, validate);
    }    

    /**
     * Saves the workflow before the elements are processed and again at the end. Each task,
     * annotation and link is merged when already persistent and compiled otherwise. Afterwards the
     * diagram bytes are stored, the interface definitions are replaced and saved with the resource
     * definition, and the workflow is saved. Returns null.
     */
    @Override
    public IReport merge(IContext context, boolean validate) throws Exception {
        super.merge(context, validate);

        workflow.save(context);
        
        // merge the tasks
        for (IDesignTask designTask : getTasks()) {
        	if(designTask.isPersistent())
        		designTask.merge(context, validate);
        	else
        		designTask.compile(context, validate);
        }
        
        // merge the annotations
        for (DesignAnnotation designAnnotation : designAnnotations) {
        	if(designAnnotation.isPersistent())
        		designAnnotation.merge(context, validate);
        	else
        		designAnnotation.compile(context, validate);
        }
        
        // merge the links
        for (IDesignLink designLink : getLinks()) {
        	if(designLink.isPersistent())
        		((BaseDesignLink) designLink).merge(context, validate);
        	else
        		((BaseDesignLink) designLink).compile(context, validate);
        }
               
        saveXml(context);
        workflow.getResourceDefinition().clearInterfaceDefinitions();
        workflow.getResourceDefinition().addInterfaceDefinitions(workflow.getRequiredInterfaceDefinitions());
        workflow.getResourceDefinition().save();
        workflow.save(context);
        return null;
    }
	
    /**
     * Serializes with useLongSuffix false into memory and stores the bytes on the workflow. On an
     * IOException the user sees an alert and the workflow keeps its previous diagram bytes.
     */
    public void saveXml(IContext context) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
	    	save( baos, false);
	        workflow.setDiagram( baos.toByteArray());
        } catch (IOException e) {
        	Navigator.getNavigator().getRootNavigator().showAlertBox("Unable to save the diagram information!");
        	return;        
        } finally {
        	StreamUtils.CloseSafe(baos);
        }
    }
    
    /**
     * Copies the workflow name, the comment and the workflow delay into the form fields
     * fldSystemName, fldComment and fldDelay.
     */
    public void onUpdateResource(IResource resource) {
    	resource.setValue("fldSystemName", getWorkflow().getName());
    	resource.setValue("fldComment", getComment());
    	resource.setValue("fldDelay", getWorkflow().getDelay());
    }
    
    public void onUpdateElement(IResource resource) {
    	// The reverse of onUpdateResource: a null system name becomes "", and a null delay becomes
    	// 0. The delay value must be a Long, because it is cast before unboxing.
    	getWorkflow().setName(resource.getValue("fldSystemName") == null ? "" : (String) resource.getValue("fldSystemName"));
	    setComment((String) resource.getValue("fldComment"));	  
	    long delay = (resource.getValue("fldDelay") != null ? ((Long)resource.getValue("fldDelay")).longValue() : new Long(0)); 
		getWorkflow().setDelay(delay);
		setModified(true);
    }

    /**
     * Deletes tasks first, then links, each through its own delete method.
     */
    public void delete(IContext context) {
        for (IDesignTask designTask : getTasks()) {
            designTask.delete(context);
        }

        for (IDesignLink designLink : getLinks()) {
            designLink.delete(context);
        }
    }
    
    /**
     * Persistence is decided by the underlying workflow, not by the diagram elements.
     */
    public boolean isPersistent() {
        return getWorkflow().isPersistent();
    }
    
    /**
     * Appends without a duplicate check, so adding the same task twice lists it twice.
     */
    public void addTask(IDesignTask task) {
        designTasks.add( task);
    }

    /**
     * Returns false when the task is absent; callers use the result to decide whether to delete
     * the child.
     */
    public boolean removeTask(IDesignTask task) {
        int index = getTasks().indexOf(task);
        if(index != -1) {
            return getTasks().remove( task);
        }
        return false;
    }

    /**
     * Appends to the link list without a duplicate check.
     */
    public void addLink(IDesignLink link) {
        designLinks.add( link);
    }

    public boolean removeLink(IDesignLink link) {
        return designLinks.remove( link);
    }
    
    public List<IDesignLink> getLinks() {
        return designLinks;
    }

	/**
	 * Adds an annotation to the diagram
	 * @param annotation
	 */
    public void addAnnotation(IDesignAnnotation annotation) {
    	designAnnotations.add( (DesignAnnotation) annotation);
    }
    
    /**
     * Builds default diagram.
     * This default diagram appears when the workflow diagram does not contain any object
     */
    protected void buildDefaultDiagram(DesignWorkflow designWorkflow) {
        // Annotation: indicates how to interact with the diagram
        IDesignAnnotation annotation = designWorkflow.createDesignAnnotation();
        // The annotation title text is used both as label and as content.
        annotation.setLabel(new CtlLocalizedText("LG_DEMO_ANNOTATION_TITLE").getText());
        annotation.setContent(new CtlLocalizedText("LG_DEMO_ANNOTATION_TITLE").getText());
        annotation.setPrintable(true);
        annotation.setVisible(true);
        annotation.setColor("FFFFAA");
        annotation.setPoint(new Point(220, 40));
        annotation.getDimension().setHeight(40);
        annotation.getDimension().setWidth(280);
        
        // Task #1: start the workflow
    	IDesignStartTask startTask = designWorkflow.createDesignStartTask();
    	// Coordinates lay the starter flow out diagonally: start at (10,80), request at (80,160),
    	// validation at (300,280), end at (540,440).
    	startTask.setPoint( new Point( 10, 80));
    	startTask.setLabel( new CtlLocalizedText("LG_DEMO_START_TASK").getText());
    	
    	// Task #2: request
    	IDesignManualTask requestTask = buildDefaultManualTask( designWorkflow);
    	requestTask.setPoint( new Point( 80, 160));
    	requestTask.setLabel( new CtlLocalizedText("LG_DEMO_REQUEST_TASK").getText());
    	// The send action is created now and connected to the validation task further down.
    	IDesignAction sendAction = requestTask.createDesignAction();
        sendAction.setLabel( new CtlLocalizedText("LG_DEMO_SEND_ACTION").getText());
        
        // Task #3: validate the request, accept or discard
        IDesignManualTask validationTask = buildDefaultManualTask( designWorkflow);
        validationTask.setPoint( new Point( 300, 280));
        validationTask.setLabel( new CtlLocalizedText("LG_DEMO_VALIDATION_TASK").getText());
    	IDesignAction acceptAction = validationTask.createDesignAction();
        acceptAction.setLabel( new CtlLocalizedText("LG_DEMO_ACCEPT_ACTION").getText());
        IDesignAction discardAction = validationTask.createDesignAction();
        discardAction.setLabel( new CtlLocalizedText("LG_DEMO_DISCARD_ACTION").getText());
        
        IDesignEndTask endTask = designWorkflow.createDesignEndTask();
        endTask.setPoint( new Point( 540, 440));
        endTask.setLabel( new CtlLocalizedText("LG_DEMO_END_TASK").getText());
        
        // Link: start => request
        startTask.connect(requestTask);
        
        // Link: send => validate
        sendAction.connect(validationTask);
        
        // Link: accept => end
        acceptAction.connect((InputConnectionPoint) endTask);
        
        // Link: discard => request
        discardAction.connect(requestTask);
        
        // A gray box spanning x from 41 to 137 and y from 303 to 497, which encloses the abort
        // task at (70,340) and its end task at (70,440).
        IDesignAnnotation abortAnnotation = designWorkflow.createDesignAnnotation();
        abortAnnotation.setLabel( new CtlLocalizedText("LG_TYPE_ELEMENT_DESIGNABORTTASK").getText());
        abortAnnotation.setContent(new CtlLocalizedText("LG_TYPE_ELEMENT_DESIGNABORTTASK").getText());
        abortAnnotation.setPrintable(true);
        abortAnnotation.setVisible(true);
        abortAnnotation.setColor("C6C6C6");
        abortAnnotation.setPoint(new Point(41, 303));
        abortAnnotation.getDimension().setHeight(194);
        abortAnnotation.getDimension().setWidth(96);
        
        IDesignAbortTask abortTask = designWorkflow.createDesignAbortTask();
        abortTask.setPoint( new Point( 70, 340));
        abortTask.setLabel( new CtlLocalizedText("LG_DEMO_ABORT_TASK").getText());
        IDesignEndTask abortEndTask = designWorkflow.createDesignEndTask();
        abortEndTask.setLabel( new CtlLocalizedText("LG_DEMO_ABORT_END_TASK").getText());
        // Only this end task gets a fixed name, "tskAbortEnd".
        abortEndTask.setName("tskAbortEnd");
        abortEndTask.setPoint(new Point(70, 440));
         
    	abortTask.connect((InputConnectionPoint) abortEndTask);
       
        // Marks the new starter diagram as modified; load() returns right after calling this
        // method.
        setModified(true);
    }
    
    /**
     * Overridable hook for the two manual tasks of the starter diagram; by default it delegates to
     * createDesignManualTask().
     */
    protected IDesignManualTask buildDefaultManualTask(DesignWorkflow designWorkflow){
    	IDesignManualTask ret;
    	ret = designWorkflow.createDesignManualTask();
    	return ret;
    }

	/**
	 * Runs checks in a fixed order and stops at the first stage that returns reports: each task's
	 * own check, embedded workflow statuses, parallel/join pairing, path search from start and
	 * abort, overlap between start and abort flows, parallel branches, path endings, and finally
	 * loops and unlinked tasks. Too many paths or loops yields one report instead.
	 * resetVerifyObjects runs before every return, so the analysis fields are null afterwards.
	 */
	public List<DesignReport> verify() {
		long start = System.currentTimeMillis();
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		List<DesignReport> designReport = null;
		
		IDesignTask abortTask = null;
		IDesignTask startTask = null;
		// search abort task
		for( IDesignTask designTask : getTasks()) {
            if( designTask instanceof IDesignAbortTask) {
            	abortTask = designTask;
            	break;
            }
        }
		// search start task
		for( IDesignTask designTask : getTasks()) {
            if( designTask instanceof IDesignStartTask) {
            	startTask = designTask;
            	break;
            }
        }
		
		// The analysis fields must be new and empty before findNextSuccessors fills the successor
		// map that every later stage reads.
		initVerifyObjects();
		
		// find next successors of every design task
		findNextSuccessors();
		if(debugMode){
			displaySuccessors();
		}
		
		// Verify all design tasks
		designReport = verifyDesignTasks();
		if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
		
		// Verify all embedded workflow design tasks
		designReport = verifyEmbeddedWorkflowTasks();
		if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
		
		// Verify all and join design tasks associated to every parallel design task
		designReport = verifyPairsOfParallelAndJoinTasks();
		if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
		
		// Find all paths
		List<IDesignTask> startTaskPath = new ArrayList<IDesignTask>();
		// Start paths are searched first. The abort search then reuses addedTasksToPaths, so when
		// the abort flow reaches a task already on a start path, that path's tail is grafted on
		// and those tasks also appear in the abort flow.
		try {
			findAllPathsAndAllLoops(startTaskPath, startTask);
		} catch (StopTreatmentException ste) {
			//max loops or paths reached -> wrong workflow!!!
			designReports.add(new DesignReport( 0, workflow.getLabel(getLanguage()), getName(), 1, "", ste.getMessage()));
			resetVerifyObjects();
        	return designReports;
		}
		
		List<IDesignTask> abortTaskPath = new ArrayList<IDesignTask>();
		try {
			findAllPathsAndAllLoops(abortTaskPath, abortTask);
		} catch (StopTreatmentException ste) {
			//max loops or paths reached -> wrong workflow!!!
			designReports.add(new DesignReport( 0, workflow.getLabel(getLanguage()), getName(), 1, "", ste.getMessage()));
			resetVerifyObjects();
        	return designReports;
		}
        
        if(debugMode) {
        	displayAllPathsAndAllLoops();
        }
        
        // Union of the tasks on every recorded path that begins with the given task.
        List<IDesignTask> abortWorkflowTasks = findAllSuccessors(abortTask);
        List<IDesignTask> startWorkflowTasks = findAllSuccessors(startTask);
        
        // Verify abort process
        designReport = verifyAbortProcess(startWorkflowTasks, abortWorkflowTasks);
        if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
        
        // On chaque chemin possible, on verifie que les taches situees dans les
        // tronçons paralleles soient sur une seule des deux branches
        designReport = verifyTasksInParallelPath();
        if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
        
        // Verify task paths
        designReport = verifyPath();
        if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
			resetVerifyObjects();
        	return designReports;
        }
        
        // Verification du diagramme
        designReport = verifyDiagramDesignTasks();
        if( designReport != null && !designReport.isEmpty()) {
			designReports.addAll(designReport);
        }
        
        long stop = System.currentTimeMillis();
        if(debugMode) {
        	log.error(" verify duration : " + (stop - start) + " milliseconds");
        }
        
        resetVerifyObjects();
        
		return designReports;
	}

	/**
	 * Creates empty analysis structures; everything verify() calls below depends on them being
	 * non-null.
	 */
	private void initVerifyObjects(){
        nextSuccessors = new HashMap<IDesignTask, List<IDesignTask>>();
        allPaths = new ArrayList<List<IDesignTask>>();
        addedTasksToPaths = new ArrayList<IDesignTask>();
        allLoops = new ArrayList<List<IDesignTask>>();
        pairsOfParallelAndJoin = new HashMap<IDesignTask, List<IDesignTask>>();
    	parallelToJoinPaths = new HashMap<IDesignTask, Map<IDesignTask,List<IDesignTask>>>();
    	designParallelWithoutAssociatedJoin = new ArrayList<IDesignTask>();
	}
	
	/**
	 * Drops all analysis structures so they do not stay referenced by this diagram between runs.
	 * getParallelToJoinPaths cannot be used afterwards.
	 */
	private void resetVerifyObjects(){
		nextSuccessors = null;
		allPaths = null;
		addedTasksToPaths = null;
		allLoops = null;
		pairsOfParallelAndJoin = null;
		parallelToJoinPaths = null;
    	designParallelWithoutAssociatedJoin = null;
	}
	
	/**
	 * Produces one report per task reachable both from the abort task and from the start task. For
	 * example, an abort path [X, T, E] and a start path [S, T, E] give reports for T and E.
	 */
	private List<DesignReport> verifyAbortProcess(List<IDesignTask> startWorkflowTasks, List<IDesignTask> abortWorkflowTasks){
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		
		IDesignWorkflow designWorkflow = (IDesignWorkflow)getContainer();
		Workflow workflow = (Workflow) designWorkflow.getWorkflow();
		String scopeLabel = workflow.getLabel(getLanguage());
		int containerType = 1;
		String containerLabel = "";
		String objectLabel = ""; 
		for( IDesignTask abortDesignTask: abortWorkflowTasks){
			if(startWorkflowTasks.contains(abortDesignTask)){
				objectLabel = abortDesignTask.getName();
				DesignReport designReport = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNMANUALTASK") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_TASK_LINKED_WITH_DIFFERENT_WORKFLOW"));
				designReports.add(designReport);
			}
		}
		return designReports;
	}
	
	/**
	 * Reports loops that never connect to any recorded path and tasks that sit on neither a path
	 * nor a connected loop. A loop is valid when all of its tasks are on a path or lead within the
	 * loop to a path task. Invalid loops get a second chance if they reach a task of a valid loop.
	 */
	private List<DesignReport> verifyDiagramDesignTasks(){
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		
		IDesignWorkflow designWorkflow = (IDesignWorkflow)getContainer();
		Workflow workflow = (Workflow) designWorkflow.getWorkflow();
		String scopeLabel = workflow.getLabel(getLanguage());
		int containerType = 1;
		String containerLabel = "";
		String objectLabel = "";
		
		Collection<IDesignTask> processedTasks = new ArrayList<IDesignTask>();
		
		Collection<IDesignTask> allPathsTasks = new ArrayList<IDesignTask>();
		// Distinct tasks across all paths, in first-seen order; membership tests below use this
		// list.
		for(List<IDesignTask> pathTasks : allPaths) {
			for(IDesignTask pathTask : pathTasks) {
				if(!allPathsTasks.contains(pathTask))
					allPathsTasks.add(pathTask);
			}				
		}
		
		int indexLoop = 0;
		Map<Integer, List<IDesignTask>> invalidLoopsTasks = new HashMap<Integer, List<IDesignTask>>();
		Collection<Integer> validLoopTasks = new ArrayList<Integer>();
		for(List<IDesignTask> loopTasks : allLoops) {
			
			//Verify if loops are connected to workflow
			List<IDesignTask> invalidTasks = new ArrayList<IDesignTask>();
			for(IDesignTask loopTask : loopTasks){
				
				// A task already classified in an earlier loop is skipped, so shared loop tasks
				// are judged only once.
				if(processedTasks.contains(loopTask))
					continue; //loop task already processed
				
				if(allPathsTasks.contains(loopTask)) {
					if(!processedTasks.contains(loopTask))
						processedTasks.add(loopTask);
					continue; //loop task found in a workflow path
				}
				
				// indexLoop counts loops in iteration order, so this is the loop being scanned.
				// The sublist runs from the task's first occurrence to the end. In [S, A, B, C,
				// A], checking B gives [B, C, A].
				List<IDesignTask> currentLoopTasks = allLoops.get(indexLoop);
				List<IDesignTask> subLoopTasks = currentLoopTasks.subList(currentLoopTasks.indexOf(loopTask), currentLoopTasks.size());
				boolean subLoopTaskFound = false;
				for(IDesignTask subLoopTask : subLoopTasks){
					if(allPathsTasks.contains(subLoopTask)){
						subLoopTaskFound = true;
						break;
					}
				}
				
				// No task from here to the loop's end lies on a path, so this task cannot reach
				// the workflow's paths through the loop and marks the loop invalid.
				if(!subLoopTaskFound && !invalidTasks.contains(loopTask)) {
					invalidTasks.add(loopTask);
					continue;
				}
				
				processedTasks.add(loopTask);
			}
			
			// A loop is invalid when any of its tasks failed the check; its index is kept so it
			// can be reexamined against valid loops.
			if(!invalidTasks.isEmpty())
				invalidLoopsTasks.put(indexLoop, invalidTasks);
			else
				validLoopTasks.add(indexLoop);
			indexLoop++;
		}
		
		// Distinct tasks of all valid loops, used as the second chance for invalid ones.
		Collection<IDesignTask> allValidLoopsTasks = new ArrayList<IDesignTask>();
		for(int iValidLoopTask : validLoopTasks) {
			for(IDesignTask loopTask : allLoops.get(iValidLoopTask)) {
				if(!allValidLoopsTasks.contains(loopTask))
					allValidLoopsTasks.add(loopTask);
			}
		}
		
		for(int iIndexLoop : invalidLoopsTasks.keySet()) {
			List<IDesignTask> currentLoopTasks = allLoops.get(iIndexLoop);
			// The last element of a loop is the repeated task, so the sublist starts at its first
			// occurrence. In [S, A, B, A] it is [A, B, A]. Without a match, invalidLoopTask ends
			// as the last element, so the report names the repeated task.
			IDesignTask loopTask = currentLoopTasks.get(currentLoopTasks.size() - 1);
			List<IDesignTask> subLoopTasks = currentLoopTasks.subList(currentLoopTasks.indexOf(loopTask), currentLoopTasks.size());
			boolean subLoopTaskFound = false;
			IDesignTask invalidLoopTask = null;
			for(IDesignTask subLoopTask : subLoopTasks){
				if(allValidLoopsTasks.contains(subLoopTask)){
					subLoopTaskFound = true;
					break;
				}
				invalidLoopTask = subLoopTask;
			}
			
			if(!subLoopTaskFound){
				objectLabel = invalidLoopTask.getName();
				DesignReport designReport = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNMANUALTASK") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_WORKFLOW_WITH_NO_END_TASK"));
				designReports.add(designReport);
			} else {
				// A loop reaching a valid loop becomes valid itself: its tasks are added to both
				// lists, so invalid loops examined later can connect through them.
				for(IDesignTask validSubLoopTask : subLoopTasks){
					if(!allValidLoopsTasks.contains(validSubLoopTask))
						allValidLoopsTasks.add(validSubLoopTask);
					if(!processedTasks.contains(validSubLoopTask))
						processedTasks.add(validSubLoopTask);
				}
			}		
		}
		
		//Verify if unlinked tasks exist in designer
		for(IDesignTask designTask : getTasks()) {
			// Any task on no path and not processed in a loop is reported as unlinked, in
			// task-list order.
			if(!allPathsTasks.contains(designTask) && !processedTasks.contains(designTask)) {
				objectLabel = designTask.getName();
				DesignReport designReport = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNMANUALTASK") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_TASK_NO_LINKED_WITH_WORKFLOW"));
				designReports.add(designReport);
			}				
		}
		
		return designReports;
	}
	
	/**
	 * Concatenates each task's own verify() reports in task order; null or empty results add
	 * nothing.
	 */
	private List<DesignReport> verifyDesignTasks(){
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		// Verify all design tasks
		for( IDesignTask designTask: getTasks()) {
        	List<DesignReport> designReport = designTask.verify();
			if( designReport != null && !designReport.isEmpty()) {
				designReports.addAll(designReport);
        	}
        }
		return designReports;
	}
	
	/**
	 * Every recorded path must end on an end task. A path that stops anywhere else is reported by
	 * the name of its last task. Loops are kept in allLoops, not here, so they are not checked by
	 * this method.
	 */
	private List<DesignReport> verifyPath(){
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		
		IDesignWorkflow designWorkflow = (IDesignWorkflow)getContainer();
		Workflow workflow = (Workflow) designWorkflow.getWorkflow();
		String scopeLabel = workflow.getLabel(getLanguage());
		int containerType = 1;
		String containerLabel = ""; 
		
		for( List<IDesignTask> paths: allPaths) {
			if(!( paths.get( paths.size() - 1) instanceof IDesignEndTask)) {
				DesignReport designReport = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNMANUALTASK") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + paths.get( paths.size() - 1).getName(), containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_WORKFLOW_WITH_NO_END_TASK"));
				designReports.add(designReport);
			}
		}
		return designReports;
	}
	
	/**
	 * get all possible paths and loops in the workflow starting with the given task
	 */
	private void findAllPathsAndAllLoops(List<IDesignTask> path, IDesignTask task){
		
		// Each call works on its own copy of the prefix, so sibling branches never see each
		// other's tasks.
		List<IDesignTask> currentPath = new ArrayList<IDesignTask>(path);
		// Meeting a task already on the prefix records a loop, with the task appended again: the
		// prefix [S, A, B] reaching A gives [S, A, B, A].
		if(currentPath.contains(task)) {
			currentPath.add(task);	
			addLoop(currentPath);
			currentPath = null;
			return ;
		}
		List<IDesignTask> successors = nextSuccessors.get(task);
		// No entry means the task is not in the successor map, which includes a null start or
		// abort task; nothing is recorded.
		if(successors == null) {
			return;
		}
		// An empty successor list ends a path there, and the path is recorded with the task as its
		// last element.
		if(successors.isEmpty()) {
			currentPath.add(task);
			addPath(currentPath);
			currentPath = null;
			return;
		} else {
			boolean isTaskFound = false;
			// The task is already on some recorded path: the first such path's tail from this task
			// is appended to the current prefix and recorded, without exploring further. Recorded
			// [S, A, B, E] and prefix [S, C] reaching B gives [S, C, B, E]. The scan runs over a
			// copy because addPath appends to allPaths.
			if(addedTasksToPaths.contains(task)) {
				List<List<IDesignTask>> currentAllPaths = new ArrayList<List<IDesignTask>>(allPaths);
				List<IDesignTask> tCurrentPath = new ArrayList<IDesignTask>(path);
				for(List<IDesignTask> tPath : currentAllPaths) {
					if(!tPath.contains(task)) continue;	
					isTaskFound = true;
					List<IDesignTask> subPath = tPath.subList(tPath.indexOf(task), tPath.size());
					List<IDesignTask> ttCurrentPath = new ArrayList<IDesignTask>(tCurrentPath);
					for(IDesignTask tDesignTask : subPath)
						ttCurrentPath.add(tDesignTask);
					addPath(ttCurrentPath);
					subPath = null;
					ttCurrentPath = null;
					break;
				}
				currentAllPaths = null;
				tCurrentPath = null;
			}
			// Otherwise the task joins the prefix and each successor is explored depth-first in
			// successor-list order.
			if(isTaskFound == false){
				currentPath.add(task);
				for(IDesignTask successor :successors)
                	findAllPathsAndAllLoops( currentPath, successor);
			} else {
				currentPath = null;
			}
		}
	}
	
	private void addLoop(List<IDesignTask> loop) {
		// The limit is checked before adding, so at most NB_MAX_PATH loops are kept and the next
		// one aborts the search.
		if( NB_MAX_PATH == allLoops.size()) {
			if(debugMode) {
				log.error(" verify workflow diagram : " + getName() + " too many loops ");
			}
			throw new StopTreatmentException( "verify : too many loops");
		}
        
        allLoops.add( loop);
	}

    private void addPath(List<IDesignTask> path) {
    	// The same limit applies to paths. The exception unwinds the whole recursive search, and
    	// verify() turns it into one report.
    	if( NB_MAX_PATH == allPaths.size()) {
    		if(debugMode) {	
    			log.error(" verify workflow diagram : " + getName() + " too many paths ");
    		}
    		throw new StopTreatmentException( "verify : too many paths");
    	}
    	
        allPaths.add( path);
        
        // Records each task of the path once, so later searches can graft onto this path instead
        // of exploring again.
        for(IDesignTask designTask : path) {
        	if(!addedTasksToPaths.contains(designTask))
        		addedTasksToPaths.add(designTask);
        }
    }
	
	/**
	 * get all possible paths starting with the start task and finishing with
	 * the end task for a parallel task
	 * a path also stops where it comes back to one of its tasks
	 */
	private void findAllPaths(List<List<IDesignTask>> allPath, List<IDesignTask> path, IDesignTask startTask, IDesignTask endTask){
			
		// Paths stop at endTask or on a revisit, and a revisit is recorded as a path here rather
		// than as a loop. A task absent from the successor map also ends a recorded path. A task
		// whose successor list is empty adds itself to the prefix, but nothing is recorded for it.
		List<IDesignTask> currentPath = new ArrayList<IDesignTask>(path);
		if(startTask.equals(endTask) || currentPath.contains(startTask)) {
			currentPath.add(startTask);
			allPath.add(currentPath);
			currentPath = null;
			return;
		}
		
		List<IDesignTask> successors = nextSuccessors.get(startTask);
		if(successors == null) {
			currentPath.add(startTask);
			allPath.add(currentPath);
			currentPath = null;
			return;
		}

		// The start task joins the prefix before each successor is explored, so every recorded
		// path begins with the original start task.
		currentPath.add(startTask);
		for(IDesignTask successor :successors)
        	findAllPaths(allPath, currentPath, successor, endTask);
	}

	/**
	 * Analyze parallel tasks -> all paths from a parallel task must pass by the same join task 
	 */
	private List<DesignReport> verifyPairsOfParallelAndJoinTasks(){
	
		// Each parallel in the successor map gets its own analysis unless an earlier call has
		// already paired it, which happens for parallels nested inside another parallel's branch.
		List<DesignReport> joinDesignTaskReports = new ArrayList<DesignReport>();
		
		for(IDesignTask parallelTask : nextSuccessors.keySet()) {
		
			if(parallelTask instanceof IDesignParallel && !pairsOfParallelAndJoin.containsKey(parallelTask)) {
				
				List<IDesignTask> path = new ArrayList<IDesignTask>();
				// parallel tasks management
				verifyParallel(parallelTask, path, joinDesignTaskReports);
							
			}												
		}		

		return joinDesignTaskReports;
	}
	
	/**
	 * for a parallel task and its successors, retrieve the join task and store the paths
	 * all branches of a parallel task must terminate by the same join task
	 */
	private IDesignTask verifyParallel(IDesignTask designParallelTask, List<IDesignTask> path, List<DesignReport> designReports){
    	
		// Follows each branch of a parallel to a join through findAndJoin, reporting branches that
		// reach no join and parallels whose branches reach different joins. Each branch path is
		// stored under the branch's first task, and the map is kept only when no error occurred.
		// Returns the join found for the last branch examined, or null when that branch found
		// none.
		List<IDesignTask> nextTasks = nextSuccessors.get(designParallelTask);
		IDesignWorkflow designWorkflow = (IDesignWorkflow)getContainer();
		Workflow workflow = (Workflow) designWorkflow.getWorkflow();
		String scopeLabel = workflow.getLabel(getLanguage());
		int containerType = 1;
		String containerLabel = ""; 
		
		IDesignTask join = null;
		List<IDesignTask> joins = new ArrayList<IDesignTask>();
		boolean error = false;
		Map<IDesignTask, List<IDesignTask>> parallelAndJoinPath = new HashMap<IDesignTask, List<IDesignTask>>();
		
		// The parallel heads every branch path, and each branch gets its own copy so that
		// findAndJoin's additions stay separate per branch.
		path.add(designParallelTask);
		for(IDesignTask nextTask : nextTasks){
			
			// A branch that begins with a parallel already known to lack a join is skipped
			// entirely, so no path is stored for it.
			if(designParallelWithoutAssociatedJoin.contains(nextTask)) {
				continue; // parallel task already known without join
			}
			
			List<IDesignTask> nextTaskPath = new ArrayList<IDesignTask>(path);
			join = findAndJoin( nextTask, nextTaskPath, designReports);
			
			if(join != null) {
				if(debugMode) {
					log.error(" parallel : " + designParallelTask.getName() + " nextTask : " + nextTask.getName() + " join associated : " + join.getName());
				}
				if(!joins.contains(join))
					joins.add(join);
			} else {
				
				String objectLabel = designParallelTask.getName();
				DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_NO_JOIN_TASK_FOUND"));
				designReports.add(designReportParallele);
				error = true;
				
				if(debugMode) {
					log.error(" error : parallel : " + designParallelTask.getName() + " nextTask : " + nextTask.getName() + " -> join not found " );
				}
				
				// The parallel is listed once per failing branch, so it can be added more than
				// once.
				designParallelWithoutAssociatedJoin.add(designParallelTask);
			}
			
			// Stored even for a failing branch, but the whole map is discarded when the parallel
			// has an error.
			parallelAndJoinPath.put(nextTask, nextTaskPath);
		}
		
		// Branches ending on different joins are reported with the same message as a missing join.
		if(joins.size() > 1) {
			String objectLabel = designParallelTask.getName();
			DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_NO_JOIN_TASK_FOUND"));
			designReports.add(designReportParallele);
			error = true;
			if(debugMode) {
				log.error(" parallel : " + designParallelTask.getName() + " different join tasks");
			}
		} 
		
		// Recorded even on error, so the list can be empty or hold several joins;
		// verifyTasksInParallelPath only visits parallels without errors, for which the list holds
		// exactly one.
		pairsOfParallelAndJoin.put(designParallelTask, joins);
		if(!error) {
			parallelToJoinPaths.put(designParallelTask, parallelAndJoinPath);
			// On success the join is appended to the caller's path, so an enclosing branch
			// continues from after this nested block.
			path.add(join);
		}
		
		return join;
	}
	
	/**
	 * find an and join node associated to a parallel task
	 */
	private IDesignTask findAndJoin(IDesignTask task, List<IDesignTask> path, List<DesignReport> designReports){
	
		// Walks one branch looking for a join, three ways. A join is appended and returned. A
		// nested parallel is analyzed on its own path; when it has a join, the nested parallel and
		// its join are appended and the search continues from the join's first successor. Any
		// other task is appended and its successors are tried depth-first until one yields a join.
		// For P to A to B to J, the branch path becomes [P, A, B, J].
		if(task instanceof IDesignAndJoin) {
			path.add(task);
			return task;	
		} else if(task instanceof IDesignParallel) {
			// find the and join task for the parallel sub queue 
			if(!designParallelWithoutAssociatedJoin.contains(task)) {
				// A nested parallel already known to lack a join falls through to return null
				// without being analyzed again.
				List<IDesignTask> currentPath = new ArrayList<IDesignTask>();
				IDesignTask join = verifyParallel(task, currentPath, designReports);
				if(join != null) {
					// Only the first successor of the nested join is followed; the join must have
					// at least one successor.
					List<IDesignTask> nextTasks = nextSuccessors.get(join);
					path.add(task);
					path.add(join);
					return findAndJoin(nextTasks.get(0), path, designReports);
				} else {
					return null;
				}
			}
		} else {
			// A task absent from the successor map ends the branch without a join.
			List<IDesignTask> nextTasks = nextSuccessors.get(task);
			if(nextTasks == null) {
				return null;
			}
			path.add(task);
			for(IDesignTask nextTask : nextTasks) {
				// Successors already on the branch path are not visited, which stops cycles. The
				// first successor that reaches a join decides the result.
				if(!path.contains(nextTask)){	// loop control
					IDesignTask j = findAndJoin(nextTask, path, designReports);
					if(j != null) {
						return j;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * For each parallel without pairing errors, enumerates every route from the parallel to its
	 * join and reports: routes that come back to the parallel; tasks shared between different
	 * branches; a mismatch between the number of branches leaving the parallel and the number of
	 * tasks entering the join; and branch tasks that also lie on a workflow path missing the
	 * parallel or the join.
	 */
	private List<DesignReport> verifyTasksInParallelPath() {
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		
		IDesignWorkflow designWorkflow = (IDesignWorkflow)getContainer();
		Workflow workflow = (Workflow) designWorkflow.getWorkflow();
		String scopeLabel = workflow.getLabel(getLanguage());
		int containerType = 1;
		String containerLabel = "";
		
		for(IDesignTask parallelTask : parallelToJoinPaths.keySet()) {
			
			List<List<IDesignTask>> pPaths = new ArrayList<List<IDesignTask>>();
			List<IDesignTask> currentPath = new ArrayList<IDesignTask>();
			// Parallels in parallelToJoinPaths had no errors, so their join list holds exactly one
			// join.
			IDesignTask join = pairsOfParallelAndJoin.get(parallelTask).get(0);
			findAllPaths(pPaths, currentPath, parallelTask, join);
			if(debugMode)
				displayPaths(pPaths);
			
			Set<IDesignTask> successorTasksToParallelTask = new HashSet<IDesignTask>();
			Set<IDesignTask> previousTasksToEndTask = new HashSet<IDesignTask>();
			
			for(List<IDesignTask> parallelPath : pPaths) {
				
				// Index 1 is the task that starts the branch, and index size-2 is the task just
				// before the route's last element.
				IDesignTask successorToParallelTask = parallelPath.get(1);
				successorTasksToParallelTask.add(successorToParallelTask);
    			
    			IDesignTask previousTaskToEndTask = parallelPath.get(parallelPath.size() - 2);
    			IDesignTask endTask = parallelPath.get(parallelPath.size() - 1);
    			
    			// A route not ending at the join is reported only when it ends by returning to the
    			// parallel itself, e.g. [P, A, P]. A route such as [P, A, B, A] is skipped.
    			if(!join.equals(endTask)) {
    				if(parallelPath.contains(endTask) && !endTask.equals(parallelTask)){
    					continue;
    				}
    				
    				String objectLabel = parallelTask.getName();
					DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_PARALLEL_PATH_ERROR"));
            		designReports.add(designReportParallele);
            		if(debugMode) {
            			StringBuffer sb = new StringBuffer();
            			for(IDesignTask p : parallelPath){
            				sb = sb.append(" -> " + p.getName());
            			}
            			log.error(" error parallel path " + sb + " not terminate by : " + join.getName());
            		}
            		continue;
            		
    			} else {
    				// For a route reaching the join, its tasks are compared with the stored paths
    				// of every other branch. Any shared task other than the parallel and the join
    				// is reported.
    				previousTasksToEndTask.add(previousTaskToEndTask);
        			List<IDesignTask> successorsToParallelTask = nextSuccessors.get(parallelTask);
        			for(IDesignTask currentSuccessorToParallelTask : successorsToParallelTask) {
        				
        				if(currentSuccessorToParallelTask.equals(successorToParallelTask))
        					continue;
        				
        				List<IDesignTask> currentSuccessorTasks = getParallelToJoinPaths(parallelTask, currentSuccessorToParallelTask);
        				for(IDesignTask currentTask : currentSuccessorTasks) {
        					for(IDesignTask compareTask : parallelPath) {
        						if(currentTask.equals(compareTask)) {
        							if(join.equals(compareTask) || parallelTask.equals(compareTask))
        								continue; //Standard case : join task or parallel task
        		
        							List<IDesignTask> loopSuccessorTask = getParallelToJoinPaths(parallelTask, successorToParallelTask);			
        							String objectLabel = parallelTask.getName();
        							DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_PARALLEL_PATH_ERROR"));
        							designReports.add(designReportParallele);
									if(debugMode) {
										log.error("\n\r");
										log.error(" error parallel currentSuccessor : " + currentSuccessorToParallelTask.getName() + " compareSuccessor : " + successorToParallelTask.getName() + " task invalid : " + currentTask.getName() + " use in different loop");
									}
									if(debugMode) {
										StringBuffer sb = new StringBuffer();
										for(IDesignTask pTask : parallelPath){
											sb = sb.append(" -> " + pTask.getName());
										}
										log.error(" error parallel path " + sb);
									}
									if(debugMode) {
										StringBuffer sbLoopCurrentSuccessorTask = new StringBuffer();
										for(IDesignTask successorTask : currentSuccessorTasks){
											sbLoopCurrentSuccessorTask = sbLoopCurrentSuccessorTask.append(" -> " + successorTask.getName());
										}
										log.error(" parallel path " + sbLoopCurrentSuccessorTask);
									}
									if(debugMode) {
										StringBuffer sbLoopSuccessorTask = new StringBuffer();
										for(IDesignTask loopSsuccessorTask : loopSuccessorTask){
											sbLoopSuccessorTask = sbLoopSuccessorTask.append(" -> " + loopSsuccessorTask.getName());
										}
										log.error(" parallel path " + sbLoopSuccessorTask);
										log.error("\n\r");
									}
        						}
        					}
        				}
        			}
    			}
			}
			
			// Counts must match, one entering task per branch. With branches A and B both merging
			// at C before the join, the successors are {A, B} and the entering tasks are {C}, so
			// the report receives "2" and "1".
			if(successorTasksToParallelTask.size() != previousTasksToEndTask.size()) {
				String objectLabel = parallelTask.getName();
				DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_PARALLEL_PATH_LINK_ERROR", String.valueOf(successorTasksToParallelTask.size()), String.valueOf(previousTasksToEndTask.size())));
        		designReports.add(designReportParallele);
			}
			
			if(debugMode){
    			log.error("\n\r");
    			StringBuffer s = new StringBuffer();
    			for(IDesignTask sucessorTaskToParallelTask : successorTasksToParallelTask){
    				s.append(sucessorTaskToParallelTask.getName() + " ; ");
    			}
				log.error(" parallelTask : " + parallelTask.getName() + " with outputs task : " + s);
			}
			
			if(debugMode){
    			log.error("\n\r");
    			StringBuffer s = new StringBuffer();
    			for(IDesignTask previousTaskToParallelTask : previousTasksToEndTask){
    				s.append(previousTaskToParallelTask.getName() + " ; ");
    			}
				log.error(" joinTask : " + join.getName() + " with inputs task : " + s);
			}
			
			
			Map<IDesignTask, List<IDesignTask>> parallelPaths = parallelToJoinPaths.get(parallelTask);
			if(debugMode) {
				log.error("\n\r");
			}

			// Every task inside a stored branch must, on each workflow path that contains it,
			// appear together with both the parallel and its join; otherwise the path has entered
			// or left the block in the middle.
			for (IDesignTask t : nextSuccessors.get(parallelTask)){
				for(IDesignTask task : parallelPaths.get(t)) {
					if(!task.equals(parallelTask) && !task.equals(join)){
		    			for(List<IDesignTask> path : allPaths) {
		    				if(path.contains(task)){
		    					if(!path.contains(join) || !path.contains(parallelTask)){
		    						String objectLabel = parallelTask.getName();
		    						DesignReport designReportParallele = new DesignReport( 0, scopeLabel, getStaticString("LG_TYPE_ELEMENT_DESIGNPARALLEL") + getStaticString("LG_DESIGN_REPORT_OBJECT_SEPARATOR") + objectLabel, containerType, containerLabel, getStaticString("LG_DESIGN_REPORT_NO_JOIN_TASK_FOUND"));
		    						designReports.add(designReportParallele);
		    						StringBuffer sb = new StringBuffer();
		    						for(IDesignTask it : path){
		    							sb = sb.append(" -> " + it.getName());
		    						}
		    						if(debugMode) {
		    							log.error(" error parallel path : " + sb + " task " + task.getName() + " must start with parallel task : " + parallelTask.getName() + " and finish with join task : " + join.getName());
		    						}
		    					}
		    				}
		    			}
		    		}
				}
			}
		}
		
		return designReports;
	}
	
	/**
	 * Debug dump at error level of loops, paths, and stored branch paths per parallel, followed by
	 * totals; verify() calls it only when debugMode is set.
	 */
	private void displayAllPathsAndAllLoops() {
		for(List<IDesignTask> loop : allLoops){
			StringBuffer sb = new StringBuffer();
			for(IDesignTask tl : loop){
				sb = sb.append(" -> " + tl.getName());
			}
			log.error(" loop : " + sb);
		}
		
		for(List<IDesignTask> path : allPaths){
			StringBuffer sb = new StringBuffer();
			for(IDesignTask tp : path){
				sb = sb.append(" -> " + tp.getName());
			}
			log.error(" path : " + sb);
		}
		
		for(IDesignTask parallelTask : parallelToJoinPaths.keySet()) {
			
			Map<IDesignTask, List<IDesignTask>> parallelPaths = parallelToJoinPaths.get(parallelTask);
			log.error("\n\r");
			for (IDesignTask t : nextSuccessors.get(parallelTask)){
				StringBuffer sb = new StringBuffer();
				for(IDesignTask s : parallelPaths.get(t)) {
					sb = sb.append(" -> " + s.getName());
				}
				log.error(" parallel path (found by join tasks) : " + sb);
			}
		}
		
		log.error(" total loop : " + allLoops.size());
		log.error(" total path : " + allPaths.size());
		log.error(" total parallelTask : " + parallelToJoinPaths.size());
	}
	
	/**
	 * Debug dump of the routes findAllPaths produced for one parallel.
	 */
	private void displayPaths(List<List<IDesignTask>> parallelTask) {
		
		log.error("\n\r");
		for(List<IDesignTask> paths : parallelTask){
			StringBuffer sb = new StringBuffer();
			for(IDesignTask p : paths){
				sb = sb.append(" -> " + p.getName());
			}
			log.error(" parallel path (found by successor tasks) : " + sb);
		}
	}

	/**
	 * Debug dump of the successor map as a single log line.
	 */
	private void displaySuccessors() {
		log.error("\n\r");
		StringBuffer sb = new StringBuffer();
		for(IDesignTask task : nextSuccessors.keySet()){
			sb.append(" task : " + task.getName());
			for(IDesignTask p : nextSuccessors.get(task)){
				sb = sb.append(" , " + p.getName());
			}
			
		}
		log.error(" task successor(s) : " + sb);
	}

	/**
	 * Only a start or abort task can seed the union, so any other type, or null, gives an empty
	 * list. Tasks are listed once each, in the order first seen across the matching paths.
	 */
	private List<IDesignTask> findAllSuccessors(IDesignTask startTask){
		List<IDesignTask> allSuccessors = new ArrayList<IDesignTask>();
		for(List<IDesignTask> path : allPaths){
			if(!(startTask instanceof IDesignStartTask) && !(startTask instanceof IDesignAbortTask))
				continue;
			if(!startTask.equals(path.get(0)))
				continue;
			for(IDesignTask task : path){
				if(!allSuccessors.contains(task))
					allSuccessors.add(task);
			}
		}
		return allSuccessors;
	}
	
	/**
	 * find all next successors of every design task
	 */
	private void findNextSuccessors() {
	
			// Builds an entry for every task, so a task with an empty list ends a path in
			// findAllPathsAndAllLoops. Action containers contribute the targets of their actions'
			// non-internal links, with treatment tasks replaced by their group. Connection points
			// contribute their output tasks, plus the task targets of non-internal output links.
			// For a link whose target is not a task but whose source is an action, the action's
			// first output task is used.
			for( IDesignTask designTask: getTasks()) {
				
				List<IDesignTask> nextTasks = new ArrayList<IDesignTask>();
				
				if(designTask instanceof IDesignActionContainer) {
		        	IDesignActionContainer designActionContainer = (IDesignActionContainer)designTask;
		        	
		        	Collection<IDesignAction> designActions = designActionContainer.getDesignActions();        	
					if( designActions != null && !designActions.isEmpty()) {
						// The cast list requires every action to be a DesignAction.
						for ( DesignAction designAction : CollectionUtils.castToList(designActions, DesignAction.class)) {
							for( IDesignLink designLink : designAction.getOutputs()) {
								if(!((BaseDesignLink)designLink).isInternal()) {
									if (designLink.getOutput() instanceof IDesignTask) {
										IDesignTask designTaskAction = (IDesignTask) designLink.getOutput();
										if(!nextTasks.contains(designTaskAction))
											nextTasks.add(designTaskAction);
									} else if (designLink.getOutput() instanceof IDesignTreatmentTask) {
										IDesignTreatmentTask designTaskAction = (IDesignTreatmentTask) designLink.getOutput();
										if(!nextTasks.contains(designTaskAction.getDesignTreatmentGroupTask()))
											nextTasks.add(designTaskAction.getDesignTreatmentGroupTask());
									}
				        		}
				        	}
				        }
					}
		        
				}
				
				if( designTask instanceof OutputConnectionPoint) {
					// Output tasks are added without a duplicate check, while the link targets
					// below are checked against the list.
					nextTasks.addAll(((OutputConnectionPoint)designTask).getOutputTasks());
					
					List<IDesignLink> designOutLinks = ((OutputConnectionPoint)designTask).getOutputs();
					for(IDesignLink designOutLink : designOutLinks) {
						if(!((BaseDesignLink)designOutLink).isInternal()) {
							if(designOutLink.getOutput() instanceof IDesignTask){
								if(!nextTasks.contains(designOutLink.getOutput())) {
									nextTasks.add((IDesignTask)designOutLink.getOutput());
								}
							} else if(designOutLink.getInput() instanceof IDesignAction){
								IDesignAction designAction = 
									(DesignAction)designOutLink.getInput();
								
								// The action must have at least one output task, because its first
								// one is read.
								if(!nextTasks.contains(designAction.getOutputTasks().get(0))) {
									nextTasks.add(designAction.getOutputTasks().get(0));
								}
								
							}
						}
					}
		        }
		        
				// Every task gets an entry here, possibly empty, which findAllPathsAndAllLoops
				// distinguishes from a missing entry.
				nextSuccessors.put(designTask, nextTasks);
				
	        }
	}
	
	/**
	 * Compares the lifecycle status of this workflow with that of each embedded workflow. A status
	 * of 1 requires 1, 2 requires 2 or 3, and 3 or 4 requires 3; other statuses are not checked.
	 * Tasks without an embedded workflow are skipped. Reports use level 1, unlike the 0 used by
	 * the other checks.
	 */
	private List<DesignReport> verifyEmbeddedWorkflowTasks() {
		List<DesignReport> designReports = new ArrayList<DesignReport>();
		int currentWorkflowStatus = getWorkflow().getLifeCycleStatus();
		for(IDesignTask designTask : getTasks()) {
			if(designTask instanceof DesignEmbeddedWorkflowTask 
					&& ((DesignEmbeddedWorkflowTask) designTask).getTask().getEmbeddedWorkflow() != null) {
				int embeddedWorkflowStatus = ((DesignEmbeddedWorkflowTask) designTask).getTask().getEmbeddedWorkflow().getLifeCycleStatus();

				if(currentWorkflowStatus == 1 && 
						embeddedWorkflowStatus != 1) {
					designReports.add(new DesignReport( 1, workflow.getLabel(getLanguage()), designTask.getLabel(), 1, "", getStaticString("LG_DESIGN_REPORT_EMBEDDED_WORKFLOW_SHOULD_BE_DESIGN")));
				} else if(currentWorkflowStatus == 2 &&
						embeddedWorkflowStatus != 2 &&
						embeddedWorkflowStatus != 3) {
					designReports.add(new DesignReport( 1, workflow.getLabel(getLanguage()), designTask.getLabel(), 1, workflow.getName(), getStaticString("LG_DESIGN_REPORT_EMBEDDED_WORKFLOW_SHOULD_BE_PILOT_OR_PRODUCTION")));
				} else if((currentWorkflowStatus == 3 ||
						currentWorkflowStatus == 4) &&
						embeddedWorkflowStatus != 3) {
					designReports.add(new DesignReport( 1, workflow.getLabel(getLanguage()), designTask.getLabel(), 1, workflow.getName(), getStaticString("LG_DESIGN_REPORT_EMBEDDED_WORKFLOW_SHOULD_BE_PRODUCTION")));
				}
			}
		}
		return designReports;
	}
	
	/**
	 * Returns the first treatment group in task order that reports itself opened, or null when
	 * none is.
	 */
	public DesignTreatmentGroupTask getOpenedTreatmentGroupTask() {
		
		for(IDesignTask designTask : getTasks()) {
			if(designTask instanceof DesignTreatmentGroupTask) {
				DesignTreatmentGroupTask designTreatmentGroupTask = (DesignTreatmentGroupTask)designTask;
				if( designTreatmentGroupTask.isOpened())
					return designTreatmentGroupTask;
			}
		}
		
		return null;
	}
	
	/**
	 * Clears the clipboard, copies every copyable task and annotation, and then records the links
	 * between the copies. Elements are copied before copyLinks runs, because copyLinks finds each
	 * copy in the clipboard by the original's id. Snapshots of the lists are iterated in case
	 * copying changes them.
	 */
	public void copy(){
		getClipBoard().clear();
   	
		for(IDesignTask element : new ArrayList<IDesignTask>(getTasks())){
			if (element instanceof ICopySupport)
				((ICopySupport) element).copy();
			else if (element instanceof DesignStartTask)
				((DesignStartTask) element).copy();
			else if (element instanceof DesignAbortTask)
				((DesignAbortTask) element).copy();
		}
		
		// Each annotation is cast to ICopySupport, so every annotation must implement it.
		for(IDesignAnnotation element : new ArrayList<DesignAnnotation>(designAnnotations)){
			((ICopySupport) element).copy();
		}
		
		copyLinks(CollectionUtils.cast(getTasks(), ISelectionSupport.class));
	}
	
	/**
	 * For each element, records clipboard link entries that point at the copies instead of the
	 * originals, found through the clipboard map keyed by original id. Links from connection
	 * points are always recorded, and source or target ids stay unset when no copy exists. Links
	 * from actions are recorded only when both the copied container and the copied target exist.
	 */
	@SuppressWarnings("unchecked")
	public void copyLinks(Collection<ISelectionSupport> designElements) {
		ClipBoard clipBoard = getClipBoard();
		for(ISelectionSupport designElement : designElements){
			if(designElement instanceof OutputConnectionPoint){
				List<IDesignLink> outLinks = ((OutputConnectionPoint)designElement).getOutputs();
				for(IDesignLink iDesignLink : outLinks){
					OutputConnectionPoint outPutConnectionPoint = iDesignLink.getInput();
					ClipBoard.CLinkConnectionPoint newCLinkConnectionPoint = null;
					// Links whose source is a treatment task are not recorded.
					if (!(outPutConnectionPoint instanceof IDesignTreatmentTask))
					{
						newCLinkConnectionPoint = clipBoard.getCLinkConnectionPointInstance();
						newCLinkConnectionPoint.setParentSrcId(null);
						String oldIdElement = outPutConnectionPoint.getId();
						if(!clipBoard.getElements().isEmpty() && clipBoard.getElements().containsKey(oldIdElement)){							
							newCLinkConnectionPoint.setSrcId(((BaseDesignElement)clipBoard.getElements().get(oldIdElement)).getId());
						}						
						InputConnectionPoint inPutConnectionPoint = iDesignLink.getOutput();
						if(!clipBoard.getElements().isEmpty() && clipBoard.getElements().containsKey(inPutConnectionPoint.getId())){
							BaseDesignElement newElementTarget = (BaseDesignElement)clipBoard.getElements().get(inPutConnectionPoint.getId());
							if( newElementTarget != null)
								newCLinkConnectionPoint.setTargetId(newElementTarget.getId());
						}
						newCLinkConnectionPoint.setInputDirection(iDesignLink.getInputDirection());
						newCLinkConnectionPoint.setOutputDirection(iDesignLink.getOutputDirection());
						if(iDesignLink instanceof IPropertiesSupport)
							newCLinkConnectionPoint.setName(((IPropertiesSupport)iDesignLink).getName());
						clipBoard.addBackUpLink(newCLinkConnectionPoint);			            		
					}
				}
			}else if(designElement instanceof IDesignActionContainer){
				String olIdDesignActionContainer = designElement.getId();
				
	            // The cast requires getDesignActions() to return a LinkedList for both the
	            // original and the copy.
	            LinkedList<IDesignAction> designActions = (LinkedList<IDesignAction>)((IDesignActionContainer)designElement).getDesignActions();
	            for(IDesignAction designAction : designActions){

	            	List<IDesignLink> outLinks = ((OutputConnectionPoint)designAction).getOutputs();
	            	
	            	for(IDesignLink iDesignLink : outLinks){
	            		
	            		ClipBoard.CLinkConnectionPoint newCLinkConnectionPoint  = clipBoard.getCLinkConnectionPointInstance();
	            		OutputConnectionPoint outPutConnectionPoint = iDesignLink.getInput();
	            		// Skips this link when the container itself was not copied.
	            		IDesignActionContainer newIDesignActionContainer = (IDesignActionContainer)clipBoard.getElements().get(olIdDesignActionContainer);
	            		if(newIDesignActionContainer == null) continue;
	            		newCLinkConnectionPoint.setParentSrcId(((BaseDesignElement)newIDesignActionContainer).getId());
	            		// The source action's index in the original list selects the action at the
	            		// same index in the copy: the second original action maps to the second
	            		// copied action. This assumes copies keep action order.
	            		int indexAction = designActions.indexOf(outPutConnectionPoint);
	            		if(indexAction > -1){
	            			LinkedList<IDesignAction> newDesignActions = (LinkedList<IDesignAction>)newIDesignActionContainer.getDesignActions();
	            			if(!newDesignActions.isEmpty()){
	            				IDesignAction newDesignAction = newDesignActions.get(indexAction);
	            				if(newDesignAction != null){
	            					newCLinkConnectionPoint.setSrcId(newDesignAction.getId());
	            				
	            					InputConnectionPoint inPutConnectionPoint = iDesignLink.getOutput();        				
	            					if(!clipBoard.getElements().isEmpty() && clipBoard.getElements().containsKey(inPutConnectionPoint.getId())){
	            						BaseDesignElement newElementTarget = (BaseDesignElement)clipBoard.getElements().get(inPutConnectionPoint.getId());
	            				
	            						if( newElementTarget != null) {
	            							newCLinkConnectionPoint.setTargetId(newElementTarget.getId());
	            							// When the copied target is an action, the entry also
	            							// records the id of the action's container: the
	            							// embedded workflow task, the test, or the manual
	            							// task.
	            							if( (Object) newElementTarget instanceof DesignEmbeddedWorkflowAction) {
	            								newCLinkConnectionPoint.setParentTargetId(((IDesignEmbeddedWorkflowTask)((DesignEmbeddedWorkflowAction)(Object)newElementTarget).getActionContainer()).getId());
	            							} else if( (Object) newElementTarget instanceof DesignAction) {
	            								IDesignActionContainer parentNewElementTarget = ((DesignAction)(Object)newElementTarget).getActionContainer();
	            								if(parentNewElementTarget instanceof IDesignTest){
	            									newCLinkConnectionPoint.setParentTargetId(((IDesignTest)parentNewElementTarget).getId());
	            								}else if(parentNewElementTarget instanceof IBaseDesignManualTask){
	            									newCLinkConnectionPoint.setParentTargetId(((IBaseDesignManualTask)parentNewElementTarget).getId());
	            								}
	        							  }	
	            							newCLinkConnectionPoint.setInputDirection(iDesignLink.getInputDirection());
	            							newCLinkConnectionPoint.setOutputDirection(iDesignLink.getOutputDirection());
	            							if(iDesignLink instanceof IPropertiesSupport)
	            								newCLinkConnectionPoint.setName(((IPropertiesSupport)iDesignLink).getName());
	            							clipBoard.addBackUpLink(newCLinkConnectionPoint);
	            						}			            		
	            					}
	            				}
	            			}
	            		}
	            	}
	            }
			}
		}
	}

	/**
	 * Holds the date read by load(), for comparison with the stored workflow's modification date.
	 */
	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
}
