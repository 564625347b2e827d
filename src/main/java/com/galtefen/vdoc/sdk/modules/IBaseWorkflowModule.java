/*
 * Declares the workflow module's entry points. It reads the instance or resource behind a document
 * screen, creates workflow instances, storage resources and linked resources, and manages dynamic
 * localizations for a catalog. Instances and storage resources are created under a context with a
 * reference. A linked resource is created instead from its parent resource and the name of the
 * parent's property. Failures surface as WorkflowModuleException or ModuleException.
 */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;

public interface IBaseWorkflowModule extends IModule {

	public ITransformer getTransformer();

	/** the instance of the document screen, as its fields show it */
	public IWorkflowInstance getWorkflowInstance(CoreDocument document) throws WorkflowModuleException;

	/**
	 * The same lookup for a framework document control rather than a core document.
	 */
	public IWorkflowInstance getWorkflowInstance(CtlAbstractDocument document) throws WorkflowModuleException;

	public IResource getResource(CoreDocument document) throws WorkflowModuleException;

	public IWorkflowInstance createWorkflowInstance(IContext context, IWorkflow workflow, String reference) throws ModuleException;

	public IStorageResource createStorageResource(IContext context, IResourceDefinition resourceDefinition, String reference) throws ModuleException;

	/**
	 * The new row belongs to the parent's property of the given name; no context is taken.
	 */
	public ILinkedResource createLinkedResource(IResource parent, String propertyName) throws WorkflowModuleException;

	public IDynamicLocalizationsWrapper createDynamicLocalizationsWrapper(IContext context, ICatalog catalog) throws ModuleException;

	/**
	 * Sets the message for one language on a wrapper made by createDynamicLocalizationsWrapper for
	 * the same catalog.
	 */
	public void setDynamicLocalizationsWrapperMessageForLanguage(IContext context, IDynamicLocalizationsWrapper wrapper, ICatalog catalog, String language, String message)
			throws ModuleException;
}
