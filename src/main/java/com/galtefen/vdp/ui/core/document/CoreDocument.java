/*
 * Holds a form's values as fields bound to the properties of a resource or workflow instance,
 * together with a key/value context (resource, workflow instance, form, catalog, task and so on)
 * that the typed getters read. Each lifecycle step (load, field change, save, close, submit,
 * abort, remind, delegation) goes first to service connectors declared for the resource
 * definition, the form and its sub-forms, then to the extension instances in the extension map; a
 * false result stops or vetoes the step. Fields are created on first lookup from the resource
 * definition or catalog and filled from the resource or from a source document. Saving writes the
 * modified fields and then the workflow instance or resource inside a transaction, rolling back on
 * any veto or failure. The loading flag holds back change events until afterLoad clears it.
 */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.collections.OrderedMap;
import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.connector.classes.ConnectorEventsHelper;
import com.galtefen.vdoc.connector.classes.ServiceConnectorEngine;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.exceptions.SDKPropertySaveException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.lock.cache.LockCache;
import com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.extensions.ExtensionMap;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.extensions.IGeneratedFrontend;
import com.galtefen.vdp.ui.core.document.extensions.IStorageResourceExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.ui.framework.components.listeners.EventListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.composites.xml.XMLDocument;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlMandatoryText;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.sql.DataTruncation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.turbine.util.ObjectUtils;
import org.w3c.dom.Element;

/**
 * Document model behind a form screen, keyed either to a resource or to a workflow instance, with
 * the kind recorded in the context under TYPE.
 */
public class CoreDocument extends AbstractDocument
{
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( CoreDocument.class ) ;
	
	/**
	 * Context key under which the document kind is stored; TYPE_RESOURCE and
	 * TYPE_WORKFLOW_INSTANCE are the two values the constructors and getServiceExecutionContext
	 * compare against. These are public non-final statics, so any code can reassign them.
	 */
	public static String TYPE = "CoreDocumentType" ;
	public static String TYPE_RESOURCE = "CoreDocumentTypeResource" ;
	public static String TYPE_WORKFLOW_INSTANCE = "CoreDocumentTypeWorkflowInstance" ;
	
	/**
	 * When set, fields created lazily by getFieldByName copy their value from this document
	 * instead of reading the resource.
	 */
	protected CoreDocument sourceDocumentToRead = null ;
	/**
	 * True while this session holds a lock on the resource; removeLock releases it and resets the
	 * flag.
	 */
	protected boolean hasLock = false ;
	
    /**
     * Recreated by every reset, which also attaches the add and remove listeners below to the new
     * map.
     */
    protected ExtensionMap extensionMap = null ;
    /**
     * While true, field change events are not forwarded to connectors or extensions, and newly
     * added extensions receive onBeforeLoad; afterLoad or allowEvents clears it.
     */
    protected boolean loading = true ;
	/**
	 * Transient, so after deserialization this reads false until set again, because field
	 * initializers do not run when an object is deserialized.
	 */
	protected transient boolean checkingMandatory = true ;
	/**
	 * Lets callers switch off fireExtensionOnBeforeSave; when false that method reports success
	 * without calling anything.
	 */
	protected boolean onBeforeSaveExtensionActive = true ;
	/**
	 * An explicitly set parent; getParentDocument returns it before trying any context lookup.
	 */
	protected CoreDocument parentCoreDocument = null ;
	
	/**
	 * Persistent store behind setContext; every context write lands here so the values survive a
	 * rebuild of the transient context.
	 */
	protected FormContextMap serializedContext = null ;
    /**
     * Working view of the context, rebuilt by getContext from serializedContext and extended with
     * the navigator and this document; being transient it is rebuilt after deserialization.
     */
    protected transient UIConverterContext transientContext = null ;
    /**
     * Fields whose modified flag was cleared or recorded, so restoreModifiedFields can flag them
     * as modified again.
     */
    protected ArrayList hasBeenClearedFields = new ArrayList() ;
    /**
     * Built once by getServiceExecutionContext and reused by every connector call; the event,
     * parent and alternateParent entries are overwritten on each call.
     */
    protected Map<String, Object> serviceExecutionContext = null ;
    /**
     * Fallback user returned by getLoggedUser only when there is no root navigator.
     */
    protected User loggedUser = null ;

    /**
     * Runs when an extension is added to the map. For a DefaultDocumentExtension added while
     * loading, the form-level onBeforeLoad connectors run first, and a veto leaves the extension
     * without init. An instance implementing both extension interfaces is initialised through both
     * branches.
     */
    private final EventListener onAddExtension = new EventListener()
	{
		@Override
		public void onEvent( Event event )
		{
			Object extensionInstance = event.getParameter() ;
			
			if( ( extensionInstance instanceof DefaultDocumentExtension) && loading )
			{
				// A false result returns before init, so the extension stays uninitialised for
				// this document.
				boolean okToContinue = fireExecuteServiceFrontEnd( "onBeforeLoad" ) ;
				if( !okToContinue )
					return;
			}
			
			if( extensionInstance instanceof IDocumentExtension )
			{
				( (IDocumentExtension) extensionInstance ).init( CoreDocument.this ) ;
				
				if( loading )
					( (IDocumentExtension) extensionInstance ).onBeforeLoad() ;
				// Each field re-checks its click behaviour, since the set of extensions that may
				// subscribe to it has just changed.
				Iterator it = CoreDocument.this.getFields().iterator() ;
				while( it.hasNext() )
					( (ICoreField) it.next() ).checkOnClickEvent() ;
			}
			
			if( extensionInstance instanceof IStorageResourceExtension )
			{
				( (IStorageResourceExtension) extensionInstance ).init( CoreDocument.this ) ;
				
				if( loading )
					( (IStorageResourceExtension) extensionInstance ).onBeforeLoad() ;
				Iterator it = CoreDocument.this.getFields().iterator() ;
				while( it.hasNext() )
					( (ICoreField) it.next() ).checkOnClickEvent() ;
			}
		}
	} ;
	
    /**
     * Runs when an extension is removed: releases it and lets each field re-check its click
     * behaviour without it.
     */
    private final EventListener onRemoveExtension = new EventListener()
	{
		@Override
		public void onEvent( Event event )
		{
			Object extensionInstance = event.getParameter() ;
			
			if( extensionInstance instanceof IDocumentExtension )
			{
				( (IDocumentExtension) extensionInstance ).release() ;
				
				Iterator it = CoreDocument.this.getFields().iterator() ;
				while( it.hasNext() )
					( (ICoreField) it.next() ).checkOnClickEvent() ;
			}
			
			if( extensionInstance instanceof IStorageResourceExtension )
			{
				( (IStorageResourceExtension) extensionInstance ).release() ;
	
				Iterator it = CoreDocument.this.getFields().iterator() ;
				while( it.hasNext() )
					( (ICoreField) it.next() ).checkOnClickEvent() ;
			}
		}
	} ;
	
    /**
     * Document not yet bound to a resource; saveToResource creates one later from the resource
     * definition in the context.
     */
    public CoreDocument()
	{
		reset() ;
		setContext( TYPE, TYPE_RESOURCE ) ;
	}
	
	/**
	 * Binds the document to a workflow instance; getServiceExecutionContext and setFormulaResource
	 * then take the workflow-instance path.
	 */
	public CoreDocument( IWorkflowInstance workflowInstance )
	{
		reset() ;
		setContext( "workflowInstance", workflowInstance ) ;
		setContext( TYPE, TYPE_WORKFLOW_INSTANCE ) ;
	}
	
	/**
	 * Binds the document to an existing resource and marks it as a resource document.
	 */
	public CoreDocument( Resource resource )
	{
		reset() ;
		setContext( "resource", resource ) ;
		setContext( TYPE, TYPE_RESOURCE ) ;
	}
	
	public ExtensionMap getExtensionMap()
	{
		return extensionMap ;
	}

	public boolean isLoading()
	{
		return loading ;
	}

	public void setLoading( boolean loading )
	{
		this.loading = loading ;
	}

	/**
	 * Clears loading before firing onAfterLoad, so changes made by the handlers already raise
	 * change events; the fields then re-check their click behaviour against the loaded extensions.
	 */
	public void afterLoad()
	{
    	loading = false ;
    	
    	fireExtensionOnAfterLoad() ;
    
    	Iterator it = fields.values().iterator() ;
		while( it.hasNext() )
			( (ICoreField) it.next() ).checkOnClickEvent() ;
	}
    
    /**
     * True as soon as any extension subscribes to changes of this field. Generated front ends are
     * not asked, and an instance implementing both interfaces is asked only as an
     * IDocumentExtension because of the else branch.
     */
    public boolean isOnChangeSubscriptionOn( ICoreField field )
	{
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
		{
			Object extInst = it.next() ;
			if( extInst instanceof IDocumentExtension )
			{
				if( ( (IDocumentExtension) extInst ).isOnChangeSubscriptionOn( field ) )
					return true ;
			}
			else if( extInst instanceof IStorageResourceExtension )
			{
				if( ( (IStorageResourceExtension) extInst ).isOnChangeSubscriptionOn( field ) )
					return true ;
			}
		}
		
		return false ;
	}

    /**
     * A connector veto on onAfterLoad skips every extension; otherwise each extension is notified
     * in map order and their results are not used.
     */
    public void fireExtensionOnAfterLoad()
    {
    	boolean okToContinue = fireExecuteServiceFrontEnd( "onAfterLoad" ) ;
        if( !okToContinue )
			return;
    	
    	Iterator it = extensionMap.getExtensionInstances().iterator() ;
    	while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    			( (IDocumentExtension) extInst ).onAfterLoad() ;
    		else if( extInst instanceof IStorageResourceExtension )
    			( (IStorageResourceExtension) extInst ).onAfterLoad() ;
    		else if( extInst instanceof IGeneratedFrontend )
    			( (IGeneratedFrontend) extInst ).onAfterLoad() ;
    	}
    }
    
	/**
	 * Ignored while loading. The form comes from the field, else from the iForm context entry;
	 * with no form, connectors are skipped and only extensions run. Changes to sys_Comment never
	 * reach the property connectors.
	 */
	public void fireExtensionOnFieldChanged( ICoreField field )
	{
		if( !loading )
		{
			Form form = (Form) field.getForm() ;
			if( form == null )
				form = (Form) getContext( "iForm" ) ;
			if( form != null )
			{
				if( !StringUtils.equals( field.getName(), "sys_Comment" ) )
				{
					// Connectors on the form run before those on its sub-forms; a false from
					// either skips every extension for this change.
					boolean okToContinue = fireExecuteService( "property-front-end", "onPropertyChanged", form, field.getProperty() ) ;
					if( !okToContinue )
						return ;
	
					okToContinue = fireExecuteServiceSubForm( "property-front-end", "onPropertyChanged", form, field.getProperty() ) ;
					if( !okToContinue )
						return ;
				}
			}
			
			Iterator it = extensionMap.getExtensionInstances().iterator() ;
			while( it.hasNext() )
	    	{
	    		Object extInst = it.next() ;
	    		
	    		if( extInst instanceof IDocumentExtension )
	    			( (IDocumentExtension) extInst ).onFieldChanged( field ) ;
	    		else if( extInst instanceof IStorageResourceExtension )
	    			( (IStorageResourceExtension) extInst ).onFieldChanged( field ) ;
	    	}
		}
	}
	
	/**
	 * Runs after the change has been processed and only reaches IDocumentExtension instances;
	 * nothing fires while loading.
	 */
	public void fireExtensionOnAfterFieldChanged( ICoreField field )
	{
		if( !loading )
		{
			Iterator it = extensionMap.getExtensionInstances().iterator() ;
			while( it.hasNext() )
	    	{
	    		Object extInst = it.next() ;
	    		
	    		if( extInst instanceof IDocumentExtension )
	    			( (IDocumentExtension) extInst ).onAfterFieldChanged( field ) ;
	    	}
		}
	}
	
	/**
	 * Affects only fireExtensionOnBeforeSave; the after-save hooks still run when this is false.
	 */
	public void activateOnBeforeSaveExtension( boolean active )
	{
		onBeforeSaveExtensionActive = active ;
	}
	
	/**
	 * Front-end connectors run before any extension. The loop stops at the first extension that
	 * returns false, so later extensions are not asked; for example with three extensions where
	 * the second vetoes, the third is never called and the result is false.
	 */
	public boolean fireExtensionOnBeforeSave()
	{
		boolean okToContinue = true ;
		
		if( onBeforeSaveExtensionActive )
		{
			okToContinue = fireExecuteServiceFrontEnd( "onBeforeSave" ) ;
			if( !okToContinue )
				return false ;

			Iterator it = extensionMap.getExtensionInstances().iterator() ;
			while( it.hasNext() && okToContinue )
			{
				Object extInst = it.next() ;
				
				if( extInst instanceof IDocumentExtension )
				{
					if( !( (IDocumentExtension) extInst ).onBeforeSave() )
						okToContinue = false ;
				}
				else if( extInst instanceof IStorageResourceExtension )
				{
					if( !( (IStorageResourceExtension) extInst ).onBeforeSave() )
						okToContinue = false ;
				}
				else if( extInst instanceof IGeneratedFrontend )
				{
					if( !( (IGeneratedFrontend) extInst ).onBeforeSave() )
						okToContinue = false ;
				}
			}
		}
		
		return okToContinue ;
	}
    
	/**
	 * Not governed by onBeforeSaveExtensionActive; like the before-save hook it stops at the first
	 * extension that returns false.
	 */
	public boolean fireExtensionOnAfterSave()
	{
		boolean okToContinue = fireExecuteServiceFrontEnd( "onAfterSave" ) ;
		if( !okToContinue )
			return false ;
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() && okToContinue )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterSave() )
    				okToContinue = false ;
    		}
    		else if( extInst instanceof IStorageResourceExtension )
    		{
    			if( !( (IStorageResourceExtension) extInst ).onAfterSave() )
    				okToContinue = false ;
    		}
			else if( extInst instanceof IGeneratedFrontend )
			{
				if( !( (IGeneratedFrontend) extInst ).onAfterSave() )
					okToContinue = false ;
			}
    	}
		
		return okToContinue ;
	}
	
    /**
     * The onBeforeClose connectors run only when a resource definition is in the context; the
     * first extension that refuses makes the method return false immediately.
     */
    public boolean fireExtensionOnClose()
    {
		if( getResourceDefinition() != null )
			if( !fireExecuteServiceFrontEnd( "onBeforeClose" ) )
				return false ;
		
    	Iterator it = extensionMap.getExtensionInstances().iterator() ;
    	while( it.hasNext() )
    	{
    		Object extInst = it.next() ;

   			if( extInst instanceof IDocumentExtension )
   			{
   				if( !( (IDocumentExtension) extInst ).onBeforeClose() )
   					return false ;
   			}
   			else if( extInst instanceof IStorageResourceExtension )
    		{
    			if( !( (IStorageResourceExtension) extInst ).onBeforeClose() )
    				return false ;
    		}
    	}
    	
    	return true ;
    }

	/**
	 * For the main document the transition inlet looked up from actionKey is passed to the
	 * action-form connectors. Unlike save, the loop does not stop at a veto: every
	 * IDocumentExtension is still called and the result is false if any of them returned false.
	 */
	public boolean fireExtensionOnBeforeSubmit( IStorageKey actionKey, boolean mainDocument )
	{
		boolean okToContinue = true ;

		if( mainDocument )
		{
			okToContinue = fireExecuteService( "action-form", "onBeforeSubmit", (Object) VDPManagers.getGraphManager().getTransitionInlet( actionKey ), null ) ;
			if( !okToContinue )
				return false ;
		}

		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeSubmit( actionKey ) )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * A connector veto on the main document skips the extensions; there is no result, so this step
	 * cannot undo the submit.
	 */
	public void fireExtensionOnAfterSubmit( IStorageKey actionKey, boolean mainDocument )
	{
		boolean okToContinue = true ;
		
		if( mainDocument )
		{
			okToContinue = fireExecuteService( "action-form", "onAfterSubmit", (Object) VDPManagers.getGraphManager().getTransitionInlet( actionKey ), null ) ;
			if( !okToContinue )
				return ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    			( (IDocumentExtension) extInst ).onAfterSubmit( actionKey ) ;
    	}
	}
	
	/**
	 * Manual-form connectors run only when a form is in the context; a connector veto returns at
	 * once, while an extension veto lets the remaining extensions still run before false is
	 * returned.
	 */
	public boolean fireExtensionOnBeforeAbort()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeAbort", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
 
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeAbort() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Same pattern as the abort hook: connectors on the context form first, then every
	 * IDocumentExtension, with any false making the result false.
	 */
	public boolean fireExtensionOnBeforeRemind()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeRemind", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeRemind() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Connectors on the context form may veto outright; each IDocumentExtension is still asked
	 * even after one of them has refused.
	 */
	public boolean fireExtensionOnBeforeSendInformation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeSendInformation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeSendInformation() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Uses the same order as the other manual-form hooks, so a returned false may come from either
	 * a connector or an extension.
	 */
	public boolean fireExtensionOnAfterSendInformation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onAfterSendInformation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;

    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterSendInformation() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Every IDocumentExtension is called even after a refusal; the result is the logical AND of
	 * their answers once the connectors have passed.
	 */
	public boolean fireExtensionOnBeforeCancelDelegation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeCancelDelegation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;

    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeCancelDelegation() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}

	/**
	 * Result is false if the connector or any extension returned false; the caller decides what
	 * that means after the cancellation.
	 */
	public boolean fireExtensionOnAfterCancelDelegation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onAfterCancelDelegation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterCancelDelegation() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Connector veto returns immediately; extension vetoes are collected, so all extensions see
	 * the event.
	 */
	public boolean fireExtensionOnBeforeRefuseDelegation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeRefuseDelegation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;

    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeRefuseDelegation() )
    				okToContinue = false ;
    		}
    	}

		return okToContinue ;
	}
	
	/**
	 * Without a form in the context only the extensions are consulted.
	 */
	public boolean fireExtensionOnAfterRefuseDelegation()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onAfterRefuseDelegation", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;

    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterRefuseDelegation() )
    				okToContinue = false ;
    		}
    	}

		return okToContinue ;
	}
	
	/**
	 * Connectors on the context form first; each IDocumentExtension is then asked, and any refusal
	 * makes the result false.
	 */
	public boolean fireExtensionOnBeforeDelegate()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeDelegate", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    	
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeDelegate() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}

	/**
	 * Same collection rule as the other hooks: every extension runs, and one false is enough for a
	 * false result.
	 */
	public boolean fireExtensionOnAfterDelegate()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onAfterDelegate", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterDelegate() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
	
	/**
	 * Task-only variant of the delegation hook, with the same connector-then-extension order.
	 */
	public boolean fireExtensionOnBeforeDelegateTaskOnly()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onBeforeDelegateTaskOnly", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    	
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onBeforeDelegateTaskOnly() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}

	/**
	 * Task-only variant of the after-delegation hook; all extensions are called regardless of
	 * earlier refusals.
	 */
	public boolean fireExtensionOnAfterDelegateTaskOnly()
	{
		boolean okToContinue = true ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "manual-form", "onAfterDelegateTaskOnly", form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		Iterator it = extensionMap.getExtensionInstances().iterator() ;
		while( it.hasNext() )
    	{
    		Object extInst = it.next() ;
    		
    		if( extInst instanceof IDocumentExtension )
    		{
    			if( !( (IDocumentExtension) extInst ).onAfterDelegateTaskOnly() )
    				okToContinue = false ;
    		}
    	}
		
		return okToContinue ;
	}
    
	public boolean hasLock()
	{
		return hasLock ;
	}

	public void setHasLock( boolean hasLock )
	{
		this.hasLock = hasLock ;
	}
	
	/**
	 * Releases the lock held under this resource and the current HTTP session id; does nothing
	 * when no lock is held.
	 */
	public void removeLock()
	{
		if( hasLock )
		{
			LockCache.cleanSessionLock( getResource(), getLockSessionId() ) ;
			hasLock = false ;
		}
	}
	
	/**
	 * Needs a navigator whose execution context carries a live request with a session.
	 */
	protected String getLockSessionId()
	{
		return getNavigator().getExecutionContext().getRequest().getSession().getId() ;
	}

	public void setParentDocument( CoreDocument parent )
	{
		parentCoreDocument = parent ;
	}
	
	/**
	 * Resolution order: the explicit parent field, then a parentCoreDocument context entry cached
	 * by an earlier call, then a document built from the parentWorkflowInstance context entry. The
	 * built parent is cached in the context, not in the field. Returns null when neither source
	 * exists.
	 */
	public CoreDocument getParentDocument()
	{
		if( parentCoreDocument != null )
			return parentCoreDocument ;
		
		CoreDocument parentDocument = (CoreDocument) getContext( "parentCoreDocument" ) ;
		if( parentDocument == null )
		{
			WorkflowInstance parentWorkflowInstance = (WorkflowInstance) getContext( "parentWorkflowInstance" ) ;
			if( parentWorkflowInstance != null )
			{
				// With a logged user who is not sysadmin, a confidential parent catalog and none
				// of the four permission checks passing, access falls back to having a task on the
				// parent; with no logged user the check is skipped.
				if( getLoggedUser() != null && !"sysadmin".equals( getLoggedUser().getLogin() ) && parentWorkflowInstance.getCatalog().isConfidential() &&
					!VDocManagers.getSecurityManager().checkPermission( parentWorkflowInstance.getWorkflow(), getLoggedUser(), 10 ) &&
					!VDocManagers.getSecurityManager().checkPermission( parentWorkflowInstance, getLoggedUser(), 10 ) &&
					!VDocManagers.getSecurityManager().checkPermissionFlag( parentWorkflowInstance.getWorkflow(), getLoggedUser(), new int[] { 2 } ) &&
					!VDocManagers.getSecurityManager().checkPermissionFlag( parentWorkflowInstance, getLoggedUser(), new int[] { 2 } ) )
				{
					// Access is refused only when the user appears neither as fulfiller nor as
					// addressee of a manual task instance of the parent, queried with the filter
					// value shown.
					if( VDPManagers.getActivityManager().getManualTaskInstancesByFulfiller( parentWorkflowInstance, getLoggedUser(), 2 ).isEmpty() &&
						VDPManagers.getActivityManager().getManualTaskInstancesByAddressee( parentWorkflowInstance, getLoggedUser(), 2 ).isEmpty() )
						return null ;
				}
				
				// Builds the same screen a user would reach by opening the parent instance for
				// editing, then takes its document.
				INavigateContext navigateContext = new NavigateContext() ;
	            navigateContext.setClassName("treatment");
	            navigateContext.setMethodName("edit");
	            navigateContext.setObjectName( parentWorkflowInstance.getId().toString() );
	            XMLDocument documentContainer = new XMLDocument( navigateContext ) ;
	            documentContainer.init( getNavigator().getScreenElement( navigateContext ) ) ;
	            parentDocument = documentContainer.getDocument() ;
	            if( parentDocument != null )
	            {
	            	// Re-sets the value read through the transient context via setContext, which
	            	// writes it to both context stores of the parent.
	            	parentDocument.setContext( "iWorkflow", parentDocument.getWorkflow() ) ;
	            	setContext( "parentCoreDocument", parentDocument ) ;
	            }
			}
		}
			
		return parentDocument ;
	}
	
	public CoreDocument getSourceDocumentToRead()
	{
		return sourceDocumentToRead ;
	}
	
	public void setSourceDocumentToRead( CoreDocument sourceDocumentToRead )
	{
		this.sourceDocumentToRead = sourceDocumentToRead ;
	}

	/**
	 * Returns null when no resource is bound yet, so creation-mode documents always get null here.
	 */
	public Object getResourceValue( Property property )
	{
		Resource resource = getResource() ;
		if( resource != null )
			return resource.getValue( property.getName() ) ;
		
		return null ;
	}
	
	/**
	 * Loads the ui properties of the document with the values stored in the resource.
	 */
	public void loadFromResource()
	{
		// Loads every field and passes false so loading a value does not raise change extensions.
		reLoadFromResource( true, false ) ;
	}

	/**
	 * Re-Loads the ui properties of the document with the values stored in the resource.
	 */
	public void reLoadFromResource( boolean fireOnChangeExtension, boolean protectedModified )
	{
		// Iterates a snapshot of the fields so the loop is unaffected if the field map changes
		// while fields load. With protectedModified true, fields the user has modified keep their
		// value.
		ArrayList copy = new ArrayList( fields.values() ) ;
		Iterator it = copy.iterator() ;
		while( it.hasNext() )
		{
			ICoreField field = (ICoreField) it.next() ;
			if( protectedModified && field.isModified() )
				continue ;

			field.loadFromResource( fireOnChangeExtension ) ;
		}
	}
	
	public void setWorkflowInstance( IWorkflowInstance workflowInstance )
	{
		setContext( "workflowInstance", workflowInstance ) ;
	}
	
	public void refresh()
	{
		// Reloads the bound resource only; fields keep their values until they are reloaded from
		// it.
		Resource resource = getResource() ;
		if( resource != null )
			resource.refresh() ;
	}

	public void refresh( String propertyName )
	{
		// getFieldByName creates the field if needed, so null appears only when the name is
		// missing from the resource definition or catalog.
		CoreField coreField = (CoreField) getFieldByName( propertyName ) ;
		if( coreField != null )
			coreField.refresh() ;
	}
	
	public void loadFromAnotherDocument( CoreDocument srcDocController, boolean createFields )
	{
		// Before copying, makes both documents hold the same fields: every source field is created
		// here, then each definition property not yet seen is created in both documents.
		if( createFields )
		{
			Set fieldsCopied = new HashSet() ;

			Iterator srcFieldsIterator = srcDocController.getFields().iterator() ;
			while( srcFieldsIterator.hasNext() )
			{
				ICoreField srcField = (ICoreField) srcFieldsIterator.next() ;
				
				// Called for its side effect of creating the field here; the returned value is not
				// needed.
				getFieldByName( srcField.getName() ) ;
				fieldsCopied.add( srcField.getName() ) ;
			}
			
			if( getResourceDefinition() != null && getCatalog() != null )
			{
				Iterator iterProperty = (Iterator) getResourceDefinition().getProperties().iterator() ;
				while( iterProperty.hasNext() )
				{
					Property prop = (Property) iterProperty.next() ;
					if( !fieldsCopied.contains( prop.getName() ) )
					{
						// Creating the field on the source first lets the field created here read
						// a loaded value from it.
						srcDocController.getFieldByName( prop.getName() ) ;
						getFieldByName( prop.getName() ) ;
					}
				}
			}
		}

        loadFromAnotherDocument( srcDocController ) ;
	}

	/**
	 * Fill the ui properties with properties of the another document.
	 * @param srcDocController the source document from wich to read the properties.
	 */
	public void loadFromAnotherDocument( CoreDocument srcDocController )
	{
		// The source stays set afterwards, so fields created later by getFieldByName also copy
		// from it; a null source clears it and copies nothing.
		setSourceDocumentToRead( srcDocController ) ;

		if( srcDocController != null )
		{
			ArrayList copy = new ArrayList( fields.values() ) ;
			Iterator it = copy.iterator() ;
			while( it.hasNext() )
			{
				ICoreField field = (ICoreField) it.next() ;
				
				field.loadFromAnotherDocument( srcDocController, false ) ;
			}
		}
	}

	public boolean saveToResource()
	{
		// Saves within the root navigator's context and with all hooks and events enabled.
		return saveToResource( getRootNavigator().getContext(), true ) ;
	}
	
	/**
	 * Begins a transaction only if none is active and commits only a transaction it began, while
	 * every failure path rolls back. The order is before-save hook, resource creation if needed,
	 * field writes, entity save, then after-save hook; any false from these returns false after
	 * rollback.
	 */
	public boolean saveToResource( IContext context, boolean fireExtension )
	{
		try
		{
			// Start transaction if not started
			boolean transactionStarted = TransactionHelper.isTransactionActive() ;
			if( !transactionStarted )
				TransactionHelper.beginTransaction() ;
			
			if( fireExtension )
			{
				if( !fireExtensionOnBeforeSave() )
				{
					log.debug( "Rollback transaction cause fireExtensionOnBeforeSave return false" );
					TransactionHelper.rollbackTransaction() ;
					return false ;
				}
			}
	
			// If no resource is attached to the document yet, it must be created
			Resource resource = getResource() ;
			// A new resource is created only when a definition is in the context; internal
			// definitions give it the definition's name, others leave the name null. The logged
			// user is passed for both user arguments.
			if( resource == null )
			{
				ResourceDefinition resourceDefinition = getResourceDefinition() ;
				if( resourceDefinition != null )
				{
					String resourceName = null ;
					
					if( resourceDefinition.isInternal() )
					{
						resourceName = resourceDefinition.getName() ;
					}

					resource = Resource.newInstance( resourceName, resourceDefinition, getLoggedUser(), getLoggedUser() ) ;
					setContext( "resource", resource ) ;
				}
			}
			
			boolean saveFailed = false ;
			// Writes only non-temporary modified fields and stops at the first field that fails to
			// save.
			Iterator it = getModifiedFields().iterator() ;
			while( it.hasNext() )
			{
				CoreField field = (CoreField) it.next() ;
				saveFailed = !field.saveToResource() ;
				if( saveFailed )
					break ;
			}
	
			if( !saveFailed )
			{
				try
				{
					if( fireExtension )
					{
						// For a non-internal definition inside a workflow the workflow instance is
						// saved, otherwise the resource; fireExtension chooses between the
						// event-raising saves and the no-event variants.
						if( getWorkflowInstance() != null && !resource.getDefinition().isInternal() )
							saveFailed = !getWorkflowInstance().save( context ) ;
						else
							saveFailed = !resource.save( context ) ;
					}
					else
					{
						if( getWorkflowInstance() != null && !resource.getDefinition().isInternal() )
							saveFailed = !getWorkflowInstance().saveNoEvents() ;
						else
							saveFailed = !resource.saveNoEvents() ;
					}
				}
				catch( Exception e )
				{
					// RE : SDKPropertySaveException
					SDKPropertySaveException e2 = (SDKPropertySaveException) ExceptionUtils.find( e, SDKPropertySaveException.class ) ;
					if( e2 != null )
					{
						Widget widget = getDefaultWidget( e2.getPropertyName() ) ;
						if( widget == null )
						{
							// If a component is not specified, redirect the error message 
							// to a generic modal window
							if( Navigator.getNavigator() != null && Navigator.getNavigator().getRootNavigator() != null )
								Navigator.getNavigator().getRootNavigator().showAlertBox( getStaticString( "LG_ANOTHER_OBJECT_ALREADY_EXISTS_WITH_THIS_REFERENCE" ) ) ;
						}
						else if( widget instanceof CtlInputWidget )
						{
							( (CtlInputWidget) widget ).inform( e2.getLocalizedMessage() ) ;
						}
						else if( widget instanceof BaseInputComponent )
							( (BaseInputComponent) widget ).inform( e2.getLocalizedMessage() ) ;
					}
					else
					{
						// Database truncation errors get a localized message; any other failure
						// goes to the navigator's generic error handling.
						if( ExceptionUtils.find( e, DataTruncation.class ) != null )
							processErrors( getStaticString( "LG_DOCUMENT_DATATRUNCATION" ), null, true ) ;
						else
							processErrors( e, true ) ;
					}
						
					saveFailed = true ;
				}
			}
			
			if( saveFailed )
			{
				// In creation mode the context bindings are dropped so the next attempt creates a
				// fresh resource, and each field is reloaded from this same document, which also
				// becomes the source for fields created later.
				if( isCreationMode() )
				{
					setContext( "resource", null ) ;
					setContext( "workflowInstance", null ) ;
					loadFromAnotherDocument( this ) ;
				}
				
				// Rollback transaction
				log.debug( "ResourceDefinition extensions returned false" ) ;
				TransactionHelper.rollbackTransaction();
				return false ;
			}
	
			// An after-save veto undoes everything saved above; creation mode drops the new
			// bindings but, unlike the failure path, does not reload the fields.
			if( fireExtension &&  !fireExtensionOnAfterSave() )
			{
				if( isCreationMode() )
				{
					setContext( "resource", null ) ;
					setContext( "workflowInstance", null ) ;
				}
	
				// Rollback transaction
				log.debug( "Rollback transaction cause fireExtensionOnAfterSave return false" );
				TransactionHelper.rollbackTransaction() ;
				return false ;
			}
			
			// Commit transaction
			if( !transactionStarted )
				TransactionHelper.commitTransaction() ;
			
			// Updates the container's lock date only after a successful save.
			if( getContainer() instanceof CtlAbstractDocument )
				( (CtlAbstractDocument) getContainer() ).setLockLastModifiedDate() ;
			
			return true ;
		}
		catch( Throwable e )
		{
			if( isCreationMode() )
			{
				setContext( "resource", null ) ;
				setContext( "workflowInstance", null ) ;
				loadFromAnotherDocument( this ) ;
			}
			
			TransactionHelper.rollbackTransaction() ;
			log.error( "CoreDocument::saveToResource() - Failed on saving the document" ) ;
			throw new VDocException( e ) ;
		}
	}
	
	/**
	 * Typed views over fixed context keys; each returns null when the key is unset and fails with
	 * a ClassCastException if a different type was stored.
	 */
	public User getUser(){ return (User) getContext( "iUser" ) ; }
	public Resource getResource(){ return (Resource) getContext( "resource" ) ; }
	public ResourceDefinition getResourceDefinition(){ return (ResourceDefinition) getContext( "iResourceDefinition" ) ; }
	public Catalog getCatalog(){ return (Catalog) getContext( "iCatalog" ) ; }
	public Project getProject(){ return (Project) getContext( "iProject" ) ; }
	public WorkflowInstance getWorkflowInstance(){ return (WorkflowInstance) getContext( "workflowInstance" ) ; }
	public Task getTask(){ return (Task) getContext( "iTask" ) ; }
	public Workflow getWorkflow(){ return (Workflow) getContext( "iWorkflow" ) ; }
	public ManualTaskInstance getTaskInstance(){ return (ManualTaskInstance) getContext( "iTaskInstance" ) ; }
	public TransitionInlet getTransitionInlet(){ return (TransitionInlet) getContext( "iAction" ) ; }
	public Form getForm(){ return (Form) getContext( "iForm" ) ; }
	
	/**
	 * Returns the converter context
     *
	 * @return The converter context
	 */
	public FormContext getContext()
	{
		// Built on first use from the serialized context, with the navigator and this document
		// added under the navigator and coreDocument keys.
		if( transientContext == null )
		{
			transientContext = new UIConverterContext( serializedContext, true ) ;
			transientContext.set( "navigator", this.getNavigator() ) ;
			transientContext.set( "coreDocument", this ) ;
		}
		return transientContext ;
	}
	
	/**
	 * Forces the next getContext call to rebuild the view from the serialized context.
	 */
	public void clearTransientContext()
	{
		transientContext = null ;
	}
	
	/**
	 * Resets the context, the fields and the extensions of the document.
	 */
	public void reset()
	{
		// Replaces the context, the field map and the extension map; the listeners must be
		// registered again because they belong to the old map. Called by every constructor, so a
		// new document starts loading with an empty context.
		serializedContext = new FormContextMap( null, false ) ;
		transientContext = null ;
		sourceDocumentToRead = null ;
		loading = true ;
		
		fields = new OrderedMap() ;
		extensionMap = new ExtensionMap() ;
		extensionMap.evOnAddExtension.addEventListener( onAddExtension ) ;
		extensionMap.evOnRemoveExtension.addEventListener( onRemoveExtension ) ;
	}
	
	protected void beforeRelease()
    {
    	// Releasing the document resets it, dropping context, fields and extensions.
    	reset() ;
    }
	
	public String getStoragePath()
	{
		return Constants.DEFAULT_STORAGE ;
	}

	public TemplateWriter write()
    {
   		// Produces no template output.
   		return null ;
    }
	
	/**
	 * Clears each field's modified flag and records the fields that had it set, so
	 * restoreModifiedFields can set it back.
	 */
	public void clearModifiedFields()
	{
		hasBeenClearedFields.clear() ;
		
		Iterator it = fields.values().iterator() ;
		while( it.hasNext() )
		{
			ICoreField field = (ICoreField) it.next() ;
			if( field.isModified() )
			{
				field.setModified( false ) ;
				if( !hasBeenClearedFields.contains( field ) )
					hasBeenClearedFields.add( field ) ;
			}
		}
	}
	
	/**
	 * Records the currently modified fields without clearing their flags; a later
	 * restoreModifiedFields re-flags only those fields.
	 */
	public void backupModifiedFields()
	{
		hasBeenClearedFields.clear() ;
		
		Iterator it = fields.values().iterator() ;
		while( it.hasNext() )
		{
			ICoreField field = (ICoreField) it.next() ;
			if( field.isModified() && !hasBeenClearedFields.contains( field ) )
				hasBeenClearedFields.add( field ) ;
		}
	}
	
	public void restoreModifiedFields()
	{
		// Sets the recorded fields as modified again and empties the record, so a second call does
		// nothing.
		for( int i = 0 ; i < hasBeenClearedFields.size() ; ++i )
		{
			ICoreField field = (ICoreField) hasBeenClearedFields.get( i ) ;
			field.setModified( true ) ;
		}
		hasBeenClearedFields.clear() ;
	}
    
    /**
     * Fields whose names start with tmp_ never count as modifications; stops at the first real
     * change found.
     */
    public boolean isModified()
	{
		boolean modified = false ;
		Iterator it = fields.values().iterator() ;
		while( it.hasNext() && !modified )
		{
			ICoreField field = (ICoreField) it.next() ;
			if( !field.getName().startsWith( "tmp_" ) && field.isModified() )
				modified = true ;
		}
		
		return modified ;
	}

	/**
	 * Returns the live values of the field map, so fields created later appear in it.
	 */
	@Override
	public Collection<AbstractField> getFields() 
	{
		return fields.values() ;
	}
	
	public boolean hasControls()
	{
		// True as soon as any field has a default widget bound.
		Iterator it = fields.values().iterator() ;
		while( it.hasNext() )
			if( ( (AbstractField) it.next() ).getDefaultWidget() != null )
				return true ;
		
		return false ;
	}
	
	/**
	 * Uses the same tmp_ rule as isModified; saveToResource writes exactly these fields, in the
	 * map's iteration order.
	 */
	public Collection getModifiedFields()
	{
		ArrayList result = new ArrayList() ;
		
		Iterator it = fields.values().iterator() ;
		while( it.hasNext() )
		{
			ICoreField field = (ICoreField) it.next() ;
			if( !field.getName().startsWith( "tmp_" ) && field.isModified() )
				result.add( field ) ;
		}
		
		return result ;
	}
	

	/****** BEGIN FIELD HANDLING **********/
	
	/**
	 * Creates an AbstractField and adds it to the list of fields in this AbstractDocument.
	 *
	 * @param property The property associated to the field
	 *
	 * @return The created field.
	 */
	public AbstractField createField( Property property )
	{
		// The new field is registered in the document before it is returned, so later lookups by
		// name find it.
		CoreField field = new CoreField( this, property ) ;
		addField( field ) ;

		return field ;
	}
	
	/**
	 * Creates an AbstractField and adds it to the list of fields in this AbstractDocument.
	 *
	 * @param propertyName The name of the property associated to the field
	 *
	 * @return The created field
	 */
	public AbstractField createField( String propertyName )
	{
		// Used for fields with no backing property, such as temporary fields or names when no
		// definition or catalog is in the context.
		CoreField field = new CoreField( this, propertyName ) ;
		addField( field ) ;

		return field ;
	}
	
	/**
	 * Returns true if field exist.
	 *
	 * @param name the search field name
	 */
	public boolean hasField( String name )
	{
		// Looks only at existing fields and never creates one, unlike getFieldByName.
		if( name == null )
			return false ;
		return fields.get( name ) != null ;
	}
	
	/**
	 * Returns the AbstractField corresponding to the given field name.
	 *
	 * @param fieldName The name of the field to find
	 * @param forceCreate true to create the field if it does not exist yet
	 *
	 * @return The field corresponding to the given name or null if not found
	 */
	public AbstractField getAbstractFieldByName( String fieldName, boolean forceCreate )
	{
		// With forceCreate false the parent's plain lookup is used, so null is possible for a
		// field not yet created.
		if( forceCreate )
			return (AbstractField) getFieldByName( fieldName ) ;
		else
			return super.getAbstractFieldByName( fieldName ) ;
			
	}

	public ICoreField getFieldByName( String name )
	{
		// Creates missing fields on demand. Temporary names and sys_Comment, or any name when
		// neither definition nor catalog is in the context, get a plain field; other names need a
		// matching property. For example tmp_total gives a plain field, a property present in the
		// definition gives a new loaded field, and an unknown name logs an error and returns null.
		if( name == null )
			throw new IllegalArgumentException( "null name" ) ;
		
		CoreField field = (CoreField) fields.get( name ) ;
		if( field == null )
		{
			if( ! ( name.startsWith( "tmp_" ) || name.equals( "sys_Comment" ) ) &&
				( getCatalog() != null || getResourceDefinition() != null ) )
			{
				Property property = null ;
				// The resource definition takes precedence over the catalog when both are present.
				if( getResourceDefinition() != null )
					property = getResourceDefinition().getProperty( name ) ;
				else
					property = getCatalog().getProperty( name ) ;
				
				if( property != null )
				{
					field = (CoreField) createField( property ) ;
					if( field != null )
					{
						// A new field reads from the source document when one is set, otherwise
						// from the resource, without raising change extensions.
						if( sourceDocumentToRead != null )
							field.loadFromAnotherDocument( sourceDocumentToRead, false ) ;
						else
							field.loadFromResource( false ) ;
					}
				}
				else
					log.error( "Can't find the property " + name + " in the catalog " + ( getCatalog() != null ? getCatalog().getName() : getResourceDefinition().getName() ) ) ;
			}
			else
				field = (CoreField) createField( name ) ;
		}
		return field;
	}

	/*************** END FIELD HANDLING ******************/

	/*************** BEGIN CONTROLS HANDLING ******************/
	/**
	 * Returns a list of all FieldControl related to a property name. This
	 * particular method is usefull when multiple FieldControl are bound to the
	 * same property.
	 *
	 * @param name: the name of the propery (attribute)
	 * @return ArrayList: the list of controls
	 */
	public ArrayList getControlsByPropertyName( String name )
	{
		// Returns a new list, so callers can change it without touching the field's widgets.
		return new ArrayList( getWidgets( name ) ) ;
	}

	/**
	 * Returns the main control (the default widget) related to a name.
	 *
	 * @param name the Name of the property
	 *
	 * @return the main control
	 */
	public IFieldControl getMainControlByPropertyName( String name ){ return (IFieldControl) getDefaultWidget( name ) ; }

	/**
	 * Returns the control corresponding to a property name and a given
	 * index
	 *
	 * @param name String the name of the property
	 * @param index int the index of the control in the list of controls of the property
	 *
	 * @return the found Control object or null if not found
	 */
	public IFieldControl getControlByPropertyName( String name, int index )
	{
		// An index outside the list gives null; for example with two controls, indexes 0 and 1
		// return them and 2 or -1 return null.
		ArrayList list = getControlsByPropertyName( name ) ;
		if( index >= 0 && index < list.size() )
			return (IFieldControl) list.get( index ) ;
		return null ;
	}

	/**
	 * Returns the control related to by the user id.
	 *
	 * @param userid The user id of the control
	 *
	 * @return The control or null if no control can be matched
	 */
	public IFieldControl getControlByUserId( String userid )
	{
		// Scans every widget of every field and returns the first control whose user id matches; a
		// null id gives null.
		if( userid != null )
		{
			Iterator iterField = fields.values().iterator() ;
			while( iterField.hasNext() )
			{
				AbstractField field = (AbstractField) iterField.next() ;
				
				Iterator iterWidget = field.getWidgets().iterator() ;
				while( iterWidget.hasNext() )
				{
					Widget widget = (Widget) iterWidget.next() ;
					if( widget instanceof IFieldControl )
					{
						IFieldControl fieldControl = (IFieldControl) widget ;
						if( userid.equals( fieldControl.getUserId() ) )
							return fieldControl ;
					}
				}
			}
		}
		
		return null ;
	}
	/*************** END CONTROLS HANDLING ******************/

    /**
    * @return true if the document is in creation mode.
    */
    public boolean isCreationMode()
    {
        // True only when the creationMode context entry reads as true.
        return FormContextMap.isTrue( getContext( "creationMode" ) ) ;
    }
    
    /********** BEGIN CONTEXT HANDLING *********/
    public Object getContext( String name ){ return getContext().get( name ) ; }
    public void setContext( String name, Object value )
    { 
    	// Writes both stores so the transient view stays in step without being rebuilt.
    	serializedContext.set( name, value ) ;
    	if( transientContext != null )
    		transientContext.set( name, value ) ;
    }
    /********** END CONTEXT HANDLING *********/

	public boolean isCheckingMandatory(){ return checkingMandatory ; }
	/**
	 * Transient, so the value is not kept across serialization.
	 */
	public void setCheckingMandatory( boolean value ){ checkingMandatory = value ; }

	/**
	 * Does nothing; only the section-based overloads load fields.
	 */
	public void load( List fields){}
	public void load( ISection section, List fields )
	{
		// A section that is already loaded is left unchanged, so repeated calls add no entries
		// twice.
		if( fields == null || section.isLoaded() )
			return ;

		CtlText ctlText ;
		Iterator iterField = fields.iterator() ;
		while( iterField.hasNext() )
		{
			Element fieldElement = (Element) iterField.next() ;
	
	        Widget widget = buildField( fieldElement ) ;
	        
	        String mandatoryAttr = fieldElement.getAttribute( "mandatory" ) ;
	        // A field marked mandatory gets a label widget that shows it as mandatory; any other
	        // value, or none, gives a plain localized label.
	        if( mandatoryAttr != null && mandatoryAttr.equalsIgnoreCase( "true" ) )
	            ctlText = new CtlMandatoryText( fieldElement.getAttribute( "label" ) ) ;
	        else
	            ctlText = new CtlLocalizedText( fieldElement.getAttribute( "label" ) ) ;	        	
			section.addEntry( fieldElement.getAttribute( "name" ), ctlText, widget ) ;
		}

		// Marking the section as loaded makes later calls return at once.
		section.setLoaded( true ) ;
	}

	public void load( ISection section, Element field )
	{
		if( field == null || section.isLoaded() )
			return ;

		// Single-field sections receive the widget as their whole content rather than as a
		// labelled entry.
		Widget widget = buildField( field ) ;
		section.setContent( widget ) ;

		section.setLoaded( true ) ;
	}

	protected final Widget buildField( Element fieldElement )
	{
		// The field is looked up or created by the name attribute, and the widget type comes from
		// the ctrl attribute.
		AbstractField fieldByName = (AbstractField) getFieldByName( fieldElement.getAttribute( "name" ) ) ;
		if( fieldByName == null )
			fieldByName = (AbstractField) createField( fieldElement.getAttribute( "name" ) ) ;
		
		Widget widget = createWidget( ( (IAbstractField) fieldByName ).getName(), fieldElement.getAttribute( "ctrl" ) ) ;
		if( widget instanceof IFieldControl)
		{
			IFieldControl fieldControlWidget = (IFieldControl) widget ;
			// Only field-control widgets are bound to the field and given the element's settings.
			fieldControlWidget.init( (IAbstractField) fieldByName, fieldElement );
		}
		
		return widget ;
	}

	public boolean validateSection( boolean checkMandatory, ISection section )
	{
		boolean retVal = true ;

		// A single-field section returns that field's result directly; this path does not set the
		// document's error flag.
		if( section.getField() != null )
		{
			boolean fieldValid = validateField( checkMandatory, section.getField() ) ;
			// An invalid sub-section is expanded.
			if( !fieldValid && ( section instanceof CtlSubSection ) )
				( (CtlSubSection) section ).setCollapse( false ) ;
			return fieldValid ;
		}
		
		if( section.getFields() == null )
			return true ;

                // Validates every field without stopping, so all of them get checked; any failure
                // flags the document as having an error and expands a sub-section.
                Iterator iterField = section.getFields().iterator() ;
                while( iterField.hasNext() )
                {
                	Element fieldElement = (Element) iterField.next() ;
                    
                    boolean resultValidateField = validateField( checkMandatory, fieldElement ) ;
                    if( !resultValidateField )
            	    {
                    	retVal = false ;
                    	setHasError( true ) ;
            	    	if( section instanceof CtlSubSection )
            	    		( (CtlSubSection) section ).setCollapse( false ) ;
            	    }
		}

		return retVal;
	}


	private boolean validateField( boolean checkMandatory, Element fieldElement )
	{
		// Field-control widgets validate themselves; otherwise the field's default component
		// validates, and a field with neither passes.
		Widget widget = getDefaultWidget( fieldElement.getAttribute( "name" ) ) ;
		if( widget instanceof IFieldControl )
		{
			if( !( (IFieldControl) widget ).validate( checkMandatory ) )
				return false ;
		}
		else
		{
			IFieldComponent fieldComponent = (IFieldComponent) getAbstractFieldByName( fieldElement.getAttribute( "name" ) ).getDefaultComponent() ;
			if( fieldComponent != null )
				if( !fieldComponent.validate( checkMandatory ) )
					return false ;
		}
		
		return true;
	}
	
    /**
     * Component that holds this document; saveToResource updates its lock date when it is a
     * CtlAbstractDocument.
     */
    protected Component container = null ;
    public void setContainer( Component container ){ this.container = container ; }
    public Component getContainer(){ return container ; }
	
    public ManualTaskInstance findOneTaskInstanceForLoggedOnUser()
	{
		// Returns the first manual task instance of the workflow instance, queried with the filter
		// value shown, that has an operator whose fulfiller has the logged user's id; null without
		// an instance or user. Errors are rethrown wrapped.
		try
		{
			WorkflowInstance workflowInstance = getWorkflowInstance() ;
			User loggedOnUser = getLoggedUser() ;
	
			if( workflowInstance == null || loggedOnUser == null )
				return null;
	
			Collection<?> manualTasks = VDPManagers.getActivityManager().getManualTaskInstances( workflowInstance, 2 ) ;
			
			for( ManualTaskInstance taskInstance : (Collection<ManualTaskInstance>) manualTasks )
			{
				List<TaskOperators> operators = taskInstance.getTaskOperators() ;
				for( TaskOperators taskOperator : operators )
				{
					User user = (User) taskOperator.getFulfiller() ;
					if( user != null && user.getId().equals( loggedOnUser.getId() ))
						return taskInstance ;
				}
			}
		
			return null ;
		}
		catch (Exception e)
		{
			throw new VDocException( e ) ;
		}
	}
    
    public boolean equals( Object obj )
    {
		// Equal when the resources match (null-safe), each field here matches the same-named field
		// there, and the workflow statuses match whenever both documents have an instance. The
		// lookup on the other document can create fields on it.
		if( obj instanceof CoreDocument )
		{
			CoreDocument doc2 = (CoreDocument) obj ;
			
			if( !ObjectUtils.equals( (Resource) getResource(), (Resource) doc2.getResource() ) )
				return false ;
			
			Iterator iterator = getFields().iterator() ;
			while( iterator.hasNext() )
			{
				ICoreField field = (ICoreField) iterator.next() ;
				ICoreField field2 = (ICoreField) doc2.getFieldByName( field.getName() ) ;
				if( field2 != null && !field.equals( field2 ) )
					return false ;
			}
	
			return getWorkflowInstance() == null || doc2.getWorkflowInstance() == null || getWorkflowInstance().getStatus() == doc2.getWorkflowInstance().getStatus() ;
		}
		
		return super.equals( obj ) ;
    }
    
    public int hashCode()
    {
    	// Sum of the field hash codes, so the result does not depend on field order.
    	int hashCode = 0 ;
    	
    	Iterator iterator = getFields().iterator() ;
		while( iterator.hasNext() )
			hashCode += ( (ICoreField) iterator.next() ).hashCode() ;
		
    	return hashCode ;
    }
    
    public void denyEvents()
    {
    	// Reuses the loading flag, so during the suspension added extensions also receive
    	// onBeforeLoad.
    	setLoading( true ) ;
    }
    
    public void allowEvents()
    {
    	setLoading( false ) ;
    }
    
    public Map<String, Object> getServiceExecutionContext()
    {
    	// Built once and cached: the security context for the logged user, eventType 0, then the
    	// workflow instance or resource interface and the task instance when available. Later
    	// context changes are not picked up.
    	if( serviceExecutionContext == null )
    	{
	    	serviceExecutionContext = new HashMap<String, Object>() ;
	    	
			IContext context = (IContext) new SecurityContext( getLoggedUser() ) ;
			serviceExecutionContext.put( "iContext", context ) ;
			serviceExecutionContext.put( "eventType", 0 ) ;
			
			try
			{
				// A workflow-instance document uses the iWorkflowInstance context entry if
				// present, otherwise asks the workflow module, and only for an instance that is
				// already persistent.
				if( TYPE_WORKFLOW_INSTANCE.equals( getContext( TYPE ) ) )
				{
					IWorkflowInstance wi = (IWorkflowInstance) getContext( "iWorkflowInstance" ) ;
					if( wi == null )
					{
						WorkflowInstance workflowInstance = getWorkflowInstance() ;
						if( workflowInstance != null && workflowInstance.isPersistent() )
						{
							IWorkflowInstance iWorkflowInstance = (IWorkflowInstance) ( (IBaseWorkflowModule) getContext( "iWorkflowModule" ) ).getWorkflowInstance( this ) ;
			    			serviceExecutionContext.put( "iWorkflowInstance", iWorkflowInstance ) ;
						}
					}
					else
						serviceExecutionContext.put( "iWorkflowInstance", wi ) ;
				}
				else
				{
					// A resource document asks the workflow module for its resource interface; a
					// null answer leaves iResource out.
					IResource iResource = (IResource) ( (IBaseWorkflowModule) getContext( "iWorkflowModule" ) ).getResource( this ) ;
					if( iResource != null )
						serviceExecutionContext.put( "iResource", iResource ) ;
				}
				
				ManualTaskInstance mti = getTaskInstance() ;
				if( mti != null )
					serviceExecutionContext.put( "iTaskInstance", mti ) ;
			}
			catch( WorkflowModuleException wme )
			{
				// A module error is reported through the navigator, and the partly filled map is
				// still cached and returned.
				processErrors( wme, true ) ;
			}
    	}
    	
    	return serviceExecutionContext ;
    }
    
    private boolean fireExecuteService( String eventType, String eventName, Object parent, Object alternateParent )
    {
    	// Looks up the connector event for this type and name; with no such event nothing runs and
    	// true is returned.
    	boolean okToContinue = true ;
		
		com.galtefen.vdoc.connector.definition.xml.Event event = ConnectorEventsHelper.getEvent( ConnectorEventsHelper.getFrontEndEvents( eventType ), eventName ) ;
		if( event != null )
		{
	    	Map<String, Object> serviceExecutionContext = getServiceExecutionContext() ;
	    	// The shared map is changed in place, so each call overwrites the event and parents
	    	// stored by the previous call.
	    	serviceExecutionContext.put( "event", event ) ;
	    	serviceExecutionContext.put( "parent", parent ) ;
	    	serviceExecutionContext.put( "alternateParent", alternateParent ) ;
	    	
	    	okToContinue = ServiceConnectorEngine.callServiceConnectorMethod( serviceExecutionContext, true ) ;
		}
			
		return okToContinue ;
    }

	private boolean fireExecuteServiceFrontEnd( String eventName )
    {
		// Fires on the resource definition first, then the context form, then its sub-forms,
		// stopping at the first false.
		boolean okToContinue = fireExecuteService( "form", eventName, getResourceDefinition(), null ) ;
		if( !okToContinue )
			return false ;

		Form form = (Form) getContext( "iForm" ) ;
		if( form != null )
		{
			okToContinue = fireExecuteService( "form", eventName, form, null ) ;
			if( !okToContinue )
				return false ;
			
			okToContinue = fireExecuteServiceSubForm( "form", eventName, form, null ) ;
			if( !okToContinue )
				return false ;
		}
		
		return true ;
    }

	private boolean fireExecuteServiceSubForm( String eventType, String eventName, Form form, Object alternateParent )
	{
		// Walks the sub-forms depth first: each sub-form's own sub-forms fire before the sub-form
		// itself. For example with form A holding B and B holding C, the order is C then B. Null
		// entries are skipped and a form with no sub-forms gives true.
		boolean okToContinue = false ;
   		
		try
		{
			CustomFormObject customFormObject = CustomFormCache.getCustomFormObject( form ) ;
			for( IForm workflowSubForm : customFormObject.getSubForms() )
			{
				if( workflowSubForm != null )
				{
					okToContinue = fireExecuteServiceSubForm( eventType, eventName, (Form) workflowSubForm, alternateParent ) ;
					if( !okToContinue )
						return false ;
					
					okToContinue = fireExecuteService( eventType, eventName, workflowSubForm, alternateParent ) ;
					if( !okToContinue )
						return false ;
				}
			}
			
			return true ;
		}
		catch( Exception e )
		{
			// Any failure, including one already wrapped deeper in the recursion, is rethrown
			// wrapped.
			throw new VDocException( e ) ;
		}
	}
	
	//#################################### BEG FORMULA HANDLE #############################################
	
	@Override
	public FormulaResource getFormulaResource()
	{
		// Uses the document's own context when the resource must be created.
		return setFormulaResource( null ) ; 
	}

	/**
	 * Created once and cached, so later calls ignore their argument. A workflow-instance document
	 * builds its formula context on the iWorkflowInstance entry, any other on iResource, and the
	 * new context is shared with the current navigation.
	 */
	@Override
	public FormulaResource setFormulaResource( FormContext formContext )
	{
		if( formulaResource == null )
		{
			if( formContext == null ) formContext = getContext() ;
			
			if( TYPE_WORKFLOW_INSTANCE.equals( getContext( TYPE ) ) )
				formulaResource = new FormulaResource( new DefaultDocumentExtension.DocumentProcessWorkflowInstanceFormulaContext( getLoggedUser(), (IWorkflowInstance) getContext( "iWorkflowInstance" ), formContext ) ) ;
			else
				formulaResource = new FormulaResource( new DefaultDocumentExtension.DocumentProcessResourceFormulaContext( getLoggedUser(), (IResource) getContext( "iResource" ), formContext ) ) ;
			
			// Share the formula context with the current navigation
			Navigator nav = Navigator.getNavigator() ;
			if( nav != null && nav.getCurrentNavigation() instanceof CtlAbstractNavigation )
				( (CtlAbstractNavigation) nav.getCurrentNavigation() ).setFormulaContext( formulaResource.getFormulaContext() ) ;
			
		}
		return formulaResource ;
	}

	
	/**
	 * The next getFormulaResource call builds a new one from the current context.
	 */
	public void clearFormulaResource(){ formulaResource = null ; }
	
	//#################################### END FORMULA HANDLE #############################################

	//#################################### BEG FRAGMENT HANDLE #############################################
	
	public void clearFragmentDependency(){ fragmentDependency.clear() ; }
	//#################################### END FRAGMENT HANDLE #############################################
	
	public User getLoggedUser()
	{
		// The root navigator's user takes precedence; the stored user is used only without a root
		// navigator.
		if( getRootNavigator() != null )
			return (User) getRootNavigator().getLoggedOnUser() ;
		else
			return loggedUser ;
	}
	public void setLoggedUser( User loggedUser ){ this.loggedUser = loggedUser ; }
	
	/**
	 * Errors are dropped silently when there is no navigator.
	 */
	protected void processErrors( Throwable e, boolean alert )
    {
		if( getNavigator() != null )
			getNavigator().processErrors( e, alert ) ;
    }
	
	protected void processErrors( String causeMessage, String detail, boolean alert )
	{
		// Passes the message and detail on to the navigator's error handling; nothing happens
		// without a navigator.
		if( getNavigator() != null )
			getNavigator().processErrors( causeMessage, detail, true ) ;
	}
}
